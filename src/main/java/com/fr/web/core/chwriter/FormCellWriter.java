package com.fr.web.core.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report sheet shown inside a form (or a simple sheet) into HTML: the
 * values of the cells, without widgets.
 */
public class FormCellWriter extends CellHtmlWriter {

    public FormCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        return cell == null ? null : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    protected boolean isVisible(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        // A cell with no GUI attribute counts as showing its content.
        return cell != null && (cell.getCellGUIAttr() == null || cell.getCellGUIAttr().isPreviewContent());
    }

    protected boolean shouldDrawContent(Object obj, CellElement cellElement, Calculator calculator, Tag td) {
        CellGUIAttr attr = cellElement.getCellGUIAttr();
        return attr == null || attr.isPreviewContent();
    }

    /**
     * No cell gets a widget here, so every shown cell draws its value.
     */
    protected Widget getWidgetOfCell(CellElement cellElement) {
        return null;
    }
}
