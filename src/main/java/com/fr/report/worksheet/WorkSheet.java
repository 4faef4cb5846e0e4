package com.fr.report.worksheet;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.TemplateReport;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.ReportWriteAttrProvider;

/**
 * A sheet of a template: one grid of template cells.
 */
public class WorkSheet extends AbstractElementCase implements TemplateReport, ECReport, TemplateElementCase {

    private static final long serialVersionUID = 1L;

    private transient TemplateWorkBook book;
    // what write mode submits and checks (read by the class the ReportWriteAttr element names)
    private ReportWriteAttrProvider reportWriteAttr;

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

    /**
     * The sheet's write settings (submitters and verifiers); null for a sheet that isn't written.
     */
    public ReportWriteAttrProvider getReportWriteAttr() {
        return reportWriteAttr;
    }

    public void setReportWriteAttr(ReportWriteAttrProvider reportWriteAttr) {
        this.reportWriteAttr = reportWriteAttr;
    }

    public void readXML(XMLableReader reader) {
        // The ReportWriteAttr child is handled here and not passed on to super. An element that
        // reads as something other than a ReportWriteAttrProvider leaves the settings null.
        if (reader.isChildNode() && "ReportWriteAttr".equals(reader.getTagName())) {
            XMLable x = GeneralXMLTools.readXMLable(reader);
            reportWriteAttr = x instanceof ReportWriteAttrProvider ? (ReportWriteAttrProvider) x : null;
            return;
        }
        super.readXML(reader);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Written after the grid and only when set, so a sheet without write settings writes no
        // ReportWriteAttr element.
        if (reportWriteAttr != null) {
            GeneralXMLTools.writeXMLable(writer, reportWriteAttr, "ReportWriteAttr");
        }
    }

    public void addCellElement(TemplateCellElement cell) {
        putCellElement(cell, true);
    }

    public void addCellElement(TemplateCellElement cell, boolean override) {
        putCellElement(cell, override);
    }

    public TemplateCellElement getTemplateCellElement(int column, int row) {
        // Null for an empty place. The cast expects a template cell, which is the kind
        // createCellElement and createCellElementForXML make.
        return (TemplateCellElement) getCellElement(column, row);
    }

    protected CellElement createCellElement(int column, int row, Object value) {
        return new DefaultTemplateCellElement(column, row, value);
    }

    public boolean equals(Object obj) {
        // hashCode stays the super one: sheets equal here are also equal to super, so their hash
        // codes still match.
        return super.equals(obj) && ComparatorUtils.equals(reportWriteAttr, ((WorkSheet) obj).reportWriteAttr);
    }

    public int hashCode() {
        return super.hashCode();
    }

    protected CellElement createCellElementForXML() {
        return new DefaultTemplateCellElement();
    }

    /**
     * A copy that belongs to no book until added to one.
     */
    public Object clone() throws CloneNotSupportedException {
        WorkSheet ws = (WorkSheet) super.clone();
        // The copy belongs to no book. Its write settings are a clone, so editing them leaves the
        // original sheet's settings alone.
        ws.book = null;
        if (reportWriteAttr != null) {
            ws.reportWriteAttr = (ReportWriteAttrProvider) reportWriteAttr.clone();
        }
        return ws;
    }
}
