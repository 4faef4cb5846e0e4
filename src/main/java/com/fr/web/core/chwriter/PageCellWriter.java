package com.fr.web.core.chwriter;

import com.fr.form.ui.Widget;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report page (paged view, or print preview) into HTML: values only, no
 * widgets. In print preview a cell set not to print its content shows none.
 */
public class PageCellWriter extends CellHtmlWriter {

    private final boolean printPreview;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean printPreview) {
        super(repo, reportIndex, reportSettings);
        this.printPreview = printPreview;
    }

    public boolean isPrintPreview() {
        return printPreview;
    }

    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        return cell == null ? null : ColumnRow.valueOf(cell.getColumn(), cell.getRow());
    }

    protected boolean isVisible(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        if (cell == null) {
            return false;
        }
        CellGUIAttr attr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        // Print preview tests the print-content flag; every other view tests the preview-content
        // flag.
        return printPreview ? attr.isPrintContent() : attr.isPreviewContent();
    }

    protected boolean shouldDrawBackground(HtmlWriteCellBox cellbox) {
        CellElement cell = cellbox.getCell();
        // Backgrounds are always drawn outside print preview and for boxes with no cell.
        if (!printPreview || cell == null) {
            return true;
        }
        CellGUIAttr attr = cell.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cell.getCellGUIAttr();
        return attr.isPrintBackground();
    }

    protected boolean shouldDrawContent(Object obj, CellElement cellElement, Calculator calculator, Tag td) {
        CellGUIAttr attr = cellElement.getCellGUIAttr() == null ? CellGUIAttr.DEFAULT_CELLGUIATTR : cellElement.getCellGUIAttr();
        // In print preview a 0 or 0.0 value (and -0.0, which equals 0) shows nothing unless the
        // cell prints zero values. Other views only test the preview-content flag.
        if (printPreview) {
            if (!attr.isPrintContent()) {
                return false;
            }
            // zero values are left out of print unless the cell prints them
            if (obj instanceof Number && ((Number) obj).doubleValue() == 0 && !attr.isPrintZeroValue()) {
                return false;
            }
            return true;
        }
        return attr.isPreviewContent();
    }

    /**
     * A cell with a present shows the value as the present made it (a dictionary's text ...).
     */
    protected Object getDisplayValue(CellElement cellElement, Object displayValue) {
        // Without a present, the display value passed in is kept unchanged.
        if (cellElement instanceof DynamicAttrElem && ((DynamicAttrElem) cellElement).getPresent() != null) {
            return cellElement.getShowValue();
        }
        return displayValue;
    }

    protected boolean painterAsImage() {
        // Painted content is written as images only in print preview.
        return printPreview;
    }

    protected Widget getWidgetOfCell(CellElement cellElement) {
        // This writer shows no widgets, so shown cells draw their values.
        return null;
    }
}
