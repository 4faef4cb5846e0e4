package com.fr.web.core.chwriter;

import com.fr.report.core.ReportUtils;
import com.fr.form.ui.Widget;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a sheet the user fills in: a cell's td carries its position; a cell with
 * a widget that is no editor (a button, a check box ...) shows the widget instead of its value.
 * Subclasses say which widget a cell has.
 */
public abstract class EditableCellWriter extends CellHtmlWriter {

    protected CalculatableReport report;

    public EditableCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        // Report settings are null when there is no report.
        super(repo, reportIndex, report == null ? null : ReportUtils.getReportSettings(report));
        this.report = report;
    }

    public CalculatableReport getReport() {
        return report;
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        return cell == null ? null : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    /**
     * A cell with no GUI attribute is treated as having the default one.
     */
    protected boolean isVisible(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        if (cell == null) {
            return false;
        }
        CellGUIAttr attr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        return attr.isPreviewContent();
    }

    /** The value is drawn unless the cell shows a widget that is no editor. */
    protected boolean shouldDrawContent(Object obj, CellElement cellElement, Calculator calculator, Tag td) {
        CellGUIAttr attr = cellElement.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cellElement.getCellGUIAttr();
        // Content hidden from preview is never drawn, whatever widget the cell has.
        if (!attr.isPreviewContent()) {
            return false;
        }
        Widget widget = getWidgetOfCell(cellElement);
        // With no widget, or an editor widget, the value is drawn. A non-editor widget (button,
        // check box) takes the value's place.
        return widget == null || widget.isEditor();
    }
}
