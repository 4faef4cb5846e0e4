/*
 * Makes a result block usable as an analysis block. The cell-element methods hand AnalyCellElement
 * values to the inherited result-block storage and cast the results back. writeHtml renders the
 * block as HTML: getTag and writeTag first turn the cell grid into an absolutely positioned tag,
 * then float elements are placed and the enclosing tag is sized to hold both. All positions and
 * sizes are converted to whole pixels at the repository's resolution.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.elementcase.AnalyElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

/**
 * 分析块
 */
public class AnalyECBlock extends ResultECBlock implements AnalyPolyBlock, AnalyElementCase {

    @Override
    public void addCellElement(AnalyCellElement ce) {
        super.addCellElement(ce);
    }

    @Override
    public void addCellElement(AnalyCellElement ce, boolean DeleteDetailDataSource) {
        super.addCellElement(ce, DeleteDetailDataSource);
    }

    @Override
    public boolean removeCellElement(AnalyCellElement ce) {
        return super.removeCellElement(ce);
    }

    @Override
    public AnalyCellElement getAnalyCellElement(int rowIndex, int columnIndex) {
        // The cast assumes the element stored at this position is an AnalyCellElement; an element
        // of any other type raises ClassCastException.
        return (AnalyCellElement) super.getCellElement(rowIndex, columnIndex);
    }

    @Override
    public AnalyCellElement removeAnalyCellElement(int rowIndex, int columnIndex) {
        // Same cast rule as getAnalyCellElement applies to the removed element.
        return (AnalyCellElement) super.removeCellElement(rowIndex, columnIndex);
    }

    @Override
    protected CellElement createDefaultCellElementCase() {
        return new DefaultViewCellElement();
    }

    @Override
    public void writeHtml(Tag tag, HTMLWriter hw, CellHtmlWriter writer, int imgFlag, Repository repository) {
        UnitRectangle bounds = this.getBounds();
        int x = bounds.x.toPixI(repository.getResolution());
        int y = bounds.y.toPixI(repository.getResolution());
        bounds.width.toPixI(repository.getResolution());
        bounds.height.toPixI(repository.getResolution());

        tag.sub(getTag(hw, writer, imgFlag, repository));

        // Summing column widths from zero up to getColumnCount gives the grid width in pixels, and
        // row heights give the height the same way; clamping to at least 1 means an empty block
        // still reports a 1-pixel size to the float writer.
        DynamicUnitList columnList = ReportHelper.getColumnWidthList(this);
        DynamicUnitList rowList = ReportHelper.getRowHeightList(this);

        int block_width = Math.max(columnList.getRangeValueFromZero(getColumnCount()).toPixI(repository.getResolution()), 1);
        int block_height = Math.max(rowList.getRangeValueFromZero(getRowCount()).toPixI(repository.getResolution()), 1);
        /*
         * 写入浮动元素
         */
        int[] wh = ReportHTMLWriterUtils.writeFloatElement(floatIterator(), block_width, block_height, tag, x, y, repository);
        // writeFloatElement returns the extent as width then height. The tag is sized from the
        // block's own offset plus that extent plus a 5-pixel margin, so x = 10 and w = 200 give a
        // width of 215px.
        int w = wh[0];
        int h = wh[1];
        tag.css("width", (x + w + 5) + "px").css("height", (y + h + 5) + "px");
    }

    /**
     * 生成块的TAG
     *
     * @return 含有写入内容的TAG
     */
    public Tag getTag(HTMLWriter hw, CellHtmlWriter writer, int imgFlag, Repository repository) {
        // The block is wrapped in a WebElementReportCase and rendered by the HTML writer, and
        // writeTag then positions the resulting tag.
        return writeTag(writer, hw.writeReportToHtml(new WebElementReportCase(this, repository), imgFlag, writer, repository), repository);
    }

    protected Tag writeTag(CellHtmlWriter writer, Tag tag, Repository repository) {
        UnitRectangle bounds = this.getBounds();
        int x = bounds.x.toPixI(repository.getResolution());
        int y = bounds.y.toPixI(repository.getResolution());

        // Absolute positioning at the block's pixel offset places each block independently inside
        // the sheet's container, and the blockName attribute marks the element with the block's
        // name.
        tag.attr("blockName", blockName).cls("fr_ploy_block").css("position","absolute").css("left", x + "px").css("top", y + "px");
        return tag;
    }
}
