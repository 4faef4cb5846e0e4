package com.fr.report.worksheet;

import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;

/**
 * A sheet of a template: one grid of template cells.
 */
public class WorkSheet extends AbstractElementCase implements TemplateReport, ECReport, TemplateElementCase {

    private static final long serialVersionUID = 1L;

    private transient TemplateWorkBook book;

    public WorkSheet() {
    }

    public TemplateWorkBook getTemplateWorkBook() {
        return book;
    }

    public void setTemplateWorkBook(TemplateWorkBook book) {
        this.book = book;
    }

    public FineBook getBook() {
        return book;
    }

    public void addCellElement(TemplateCellElement cell) {
        putCellElement(cell, true);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        putCellElement(cell, override);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) getCellElement(column, row);
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultTemplateCellElement(column, row, value);
    }

    protected CellElement createCellElementForXML() {
        return new DefaultTemplateCellElement();
    }

    /**
     * A copy that belongs to no book until added to one.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkSheet ws = (WorkSheet) super.clone();
        ws.book = null;
        return ws;
    }
}
