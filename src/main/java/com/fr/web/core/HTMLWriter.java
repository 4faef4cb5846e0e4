/*
 * Turns a rectangular region of a report case into a tree of HTML tags: a fixed-layout table with
 * one col per visible column, one tr per row and one td per cell, and blank tds padding every grid
 * slot that no cell covers. clipReport2Html drives the work: it builds the table, calls writeTr
 * for each row, and then pads the last cell's row and the rows after it. A boolean memo, indexed
 * by row and column offset inside the region, records which slots already hold a td, so spanned
 * slots are never written twice. Small arrays act as out-parameters: status keeps the current row
 * offset and height, tds keeps the open tr, and cellCurrentLine keeps the last cell written. For
 * frozen panes the report is cut into four regions, each drawn as its own table inside a div. A
 * static counter hands out table IDs, and an instance field adds up the heights of the rows
 * written.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.HtmlWriteCellBox;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Its constructor is protected and dealWithTrTag and dealWithTdTag are empty, so a subclass can
 * attach extra attributes to every generated row and cell.
 */
public class HTMLWriter {

    /**
     * Last table ID handed out; all instances share it and only _GENERATE_ID changes it.
     */
    private static int ID = 0;
    /**
     * Shared instance returned by getInstance.
     */
    private static HTMLWriter SC = new HTMLWriter();
    /**
     * Once the counter reaches this value it restarts, so the next ID is 1 again.
     */
    private static int ID_MAX = 2147482647;
    /**
     * Minimum pixel height forced on a row that holds a button widget.
     */
    private static final int MINHEIGHT = 22;
    /**
     * In Firefox, a north block whose rows add up to fewer pixels than this gets an explicit div
     * height.
     */
    private static final int FIREHEIGHT = 33;

    /**
     * Pixel total of every tr written since the last reset; it is reset only before the north
     * block is rendered and read only for the Firefox height check.
     */
    private int contentHeight;

    protected HTMLWriter() {

    }

    public static HTMLWriter getInstance() {
        return SC;
    }

    /**
     * Returns values from 1 upward; when ID has reached ID_MAX it is reset to 0 first, so the call
     * returns 1.
     */
    protected static int _GENERATE_ID() {
        if (ID >= ID_MAX) {
            ID = 0;
        }
        return ++ID;
    }

    /**
     * Renders the whole report as one region under a fresh table ID; the shorter overload keeps
     * cell values (textValueOnly true) and adds neither a blank row nor hidden rows.
     */
    public Tag writeReportToHtml(WebReportCase wrc, int reportID, CellHtmlWriter chw, Repository repository) {
        chw.setTableID(_GENERATE_ID());
        return clipReport2Html(wrc, new Rectangle(0, 0, wrc.getColumnCount(), wrc.getRowCount()), reportID, chw, repository);
    }

    /**
     * 依次渲染四个部分, range 确定了原始结果报表中冻结格的位置.
     */
    public Tag[] writeFrozenContentWithCenterCornerNW(Tag out,
                                                      WebReportCase wrc,
                                                      ColumnRow range,
                                                      int reportID,
                                                      CellHtmlWriter chw,
                                                      Repository repository
    ) {
        // Heavy mode is only switched on here, never off, so it stays set on the CellHtmlWriter
        // for later use.
        if (repository.getBrowser().shouldConsiderHeavyTD()) {
            chw.setHeavy(true);
        }

        Tag center = new Tag("div");
        Tag corner = new Tag("div");
        Tag north = new Tag("div");
        Tag west = new Tag("div");

        // All four block tables read their id attribute from chw.getTableID(), so they share this
        // one generated ID.
        chw.setTableID(_GENERATE_ID());

        //把四个部分放在"frozen-table"这个table的两行里面.
        Tag table = new Tag("table").cls("frozen-table");
        Tag tbody = new Tag("tbody");
        Tag first_tr = new Tag("tr");
        Tag second_tr = new Tag("tr");
        Tag first_td = new Tag("td");
        Tag second_td = new Tag("td");
        Tag third_td = new Tag("td");
        Tag fourth_td = new Tag("td");

        // Fills the td cells, attaches them to the two rows, and shifts blocks for borders when
        // the browser asks for it.
        dealWithFrozenTags(corner, north, west, center,
                                first_td, second_td, third_td, fourth_td,
                                wrc, reportID, chw, repository,
                                range, first_tr, second_tr);

        tbody.sub(first_tr);
        tbody.sub(second_tr);
        table.attr("cellspacing", "0");
        table.attr("cellpadding", "0");
        table.sub(tbody);

        out.sub(table);

        // Only the west and center divs are returned; the corner and north divs can be reached
        // only through out, and a div left out by skipEmptyPart is returned but not attached.
        return new Tag[]{west, center};
    }

    /**
     * range.getColumn() and range.getRow() are the counts of frozen columns and rows. Example: for
     * a 10x20 report and range (2,3), corner is (0,0,2,3), north is (2,0,8,3), west is (0,3,2,17)
     * and center is (2,3,8,17).
     */
    private void dealWithFrozenTags(Tag corner, Tag north, Tag west, Tag center,
                                    Tag first_td, Tag second_td, Tag third_td, Tag fourth_td,
                                    WebReportCase wrc, int reportID, CellHtmlWriter chw, Repository repository,
                                    ColumnRow range,
                                    Tag first_tr, Tag second_tr) {
        // When this is false, all four blocks are written even if their rectangle is empty.
        boolean skipEmptyPart = repository.getBrowser().skipEmptyPart();

        int northColumnCount = wrc.getColumnCount() - range.getColumn();
        int wrapHeight = wrc.getRowCount() - range.getRow();

        boolean booleanCorner = range.getColumn() > 0 && range.getRow() > 0;
        boolean booleanNorth = northColumnCount > 0 && range.getRow() > 0;
        boolean booleanWest = range.getColumn() > 0 && wrapHeight > 0;
        boolean booleanCenter = northColumnCount > 0 && wrc.getRowCount() - range.getRow() > 0;

        // A hidden leading row goes into each block when the left or the right column of the
        // layout holds two stacked non-empty blocks, which keeps their rows in line.
        boolean shouldAddHiddenTR = repository.getBrowser().addHiddenTRAhead() &&
                ((booleanCorner && booleanWest) || (booleanNorth && booleanCenter));//左侧或右侧在垂直方向上有两个分块时, 每块前面加一个隐藏行.

        // The corner renders with textValueOnly false, so a cell that runs past the corner keeps
        // its box but loses its value.
        if (!skipEmptyPart || booleanCorner) {
            first_td.sub(corner.ids("frozen-corner").cls("frozen-corner" + " offset-c").css("position", "relative")
                    .css("overflow", "hidden")
                    .sub(clipReport2Html(wrc, new Rectangle(0, 0,
                            range.getColumn(), range.getRow()), reportID, chw, repository, false, false, shouldAddHiddenTR).css("position", "relative")));
            first_tr.sub(first_td);
        }
        if (!skipEmptyPart || booleanNorth) {
            // Drops the heights added while rendering the corner, so after the next clip
            // contentHeight holds only the heights written for the north block.
            this.contentHeight = 0;
            Tag northDiv = north.ids("frozen-north").cls("frozen-north" + " offset-c").css("position", "relative")
                    .css("overflow-y", "scroll")
                    .css("overflow-x", "hidden");
            second_td.sub(northDiv.sub(clipReport2Html(wrc, new Rectangle(range.getColumn(), 0,
                    northColumnCount, range.getRow()), reportID, chw, repository, false, false, shouldAddHiddenTR).css("position", "relative")));
            // Pins the scrolling north div to its exact content height when that height is below
            // FIREHEIGHT.
            if (repository.getBrowser().isFireFox() && contentHeight < FIREHEIGHT) {
                northDiv.css("height", contentHeight + "px");
            }
            first_tr.sub(second_td);
        }
        // The west block hides vertical overflow and scrolls horizontally; its td is top-aligned
        // so a short block sits at the top of its row.
        if (!skipEmptyPart || booleanWest) {
            third_td.sub(west.ids("frozen-west").cls("frozen-west" + " offset-c").css("position", "relative")
                    .css("overflow-y", "hidden")
                    .css("overflow-x", "scroll")
                    .sub(clipReport2Html(wrc, new Rectangle(0, range.getRow(),
                            range.getColumn(), wrapHeight), reportID, chw, repository, false, false, shouldAddHiddenTR).css("position", "relative")));
            third_td.attr("valign", "top");
            second_tr.sub(third_td);
        }
        // Only the center keeps cell values that run past its edge (textValueOnly true) and asks
        // for a trailing blank row.
        if (!skipEmptyPart || booleanCenter) {
            fourth_td.sub(center.ids("frozen-center").cls("frozen-center" + " offset-c").css("position", "relative")
                    .css("overflow-x", "scroll")
                    .css("overflow-y", "scroll")
                    .sub(clipReport2Html(wrc, new Rectangle(range.getColumn(), range.getRow(),
                            northColumnCount, wrapHeight), reportID, chw, repository, true, true, shouldAddHiddenTR).css("position", "relative")));
            fourth_td.attr("valign", "top");
            second_tr.sub(fourth_td);
        }

        //根据边框调整冻结块的位置
        dealFrozenOffset(corner, north, west, center, range, wrc, repository);
    }

    /**
     * Reads the top border width of the cells at column 0 and at the frozen column, first in row 0
     * and then in the first unfrozen row. Depending on those widths it nudges the corner or north
     * div 1px to the left.
     */
    private void dealFrozenOffset(Tag corner, Tag north, Tag west, Tag center, ColumnRow range, WebReportCase wrc, Repository repository) {
        if (!repository.getBrowser().fixFrozenOffsetByBorder()) {
            return;
        }
        int cornerTopBorder = 0;
        int northTopBorder = 0;
        int westTopBorder = 0;
        int centerTopBorder = 0;
        int startColumn = 0;
        // startColumn is 0 but is passed as a row index, so this scans row 0.
        Iterator iterator = wrc.getRow(startColumn);
        while (iterator.hasNext()) {
            Object o = iterator.next();
            int currentColumn = ((CellElement) o).getColumn();
            // The scan expects cells in increasing column order and stops once it passes the
            // frozen column.
            if (currentColumn == 0 || currentColumn == range.column) {
                if (o != null) {
                    int borderTopWidth = ((CellElement) o).getStyle().getBorderTopWidth();
                    if (currentColumn == 0) {
                        cornerTopBorder = borderTopWidth;
                    } else {
                        northTopBorder = borderTopWidth;
                    }
                }
            } else if (currentColumn > range.column) {
                break;
            }
        }
        // Second scan: the first unfrozen row supplies the borders for the west and center blocks.
        iterator = wrc.getRow(range.row);
        while (iterator.hasNext()) {
            Object o = iterator.next();
            int currentColumn = ((CellElement) o).getColumn();
            if (currentColumn == 0 || currentColumn == range.column) {
                if (o != null) {
                    int borderTopWidth = ((CellElement) o).getStyle().getBorderTopWidth();
                    if (currentColumn == 0) {
                        westTopBorder = borderTopWidth;
                    } else {
                        centerTopBorder = borderTopWidth;
                    }
                }
            } else if (currentColumn > range.column) {
                break;
            }
        }
        // When neither left-hand cell has a top border nothing moves, not even north, whose own
        // check below is skipped.
        if (cornerTopBorder == 0 && westTopBorder == 0) {
            return;
        }
        // Only the corner shifts, and only when the west cell below it has a border and it does
        // not.
        if (cornerTopBorder == 0 && westTopBorder > 0) {
            corner.css("left", "1px");
        }
        // Likewise, north shifts when the center cell below has a top border and the north cell
        // has none.
        if (northTopBorder == 0 && centerTopBorder > 0) {
            north.css("left", "1px");
        }
    }

    /**
     * 写冻结内容.
     * sub到out里面去.
     */
    public void writeFrozenContent(Tag out, WebReportCase wrc, ColumnRow range, int reportID, CellHtmlWriter chw, Repository repository) {
        writeFrozenContentWithCenterCornerNW(out, wrc, range, reportID, chw, repository);

    }

    /**
     * The public entry keeps cell values (textValueOnly true); the chain of overloads then fills
     * in addBlankRow false and shouldAddHiddenTR false.
     */
    public Tag clipReport2Html(WebReportCase wrc, Rectangle bounds, int reportID, CellHtmlWriter chw, Repository repository) {
        return clipReport2Html(wrc, bounds, reportID, chw, repository, true);
    }

    /**
     * Appends a row with one &nbsp td per column in bounds, including hidden columns, so an empty
     * region still has height.
     */
    private void addBlankTR(Tag tbody, Rectangle bounds) {
        Tag tr = new Tag("tr");
        int x = bounds.x;
        int endX = x + bounds.width;
        for (; x < endX; x++) {
            tr.sub(new Tag("td").attr("colSpan", "1").sub("&nbsp"));
        }
        tbody.sub(tr);
    }

    /**
     * Appends a zero-height row with one empty td per column; when isFirst is true the row also
     * gets display:none.
     */
    private void addHiddenTR(Tag tbody, Rectangle bounds, boolean isFirst) {
        Tag tr = new Tag("tr");
        int x = bounds.x;
        int endX = x + bounds.width;
        for (; x < endX; x++) {
            tr.sub(new Tag("td").attr("colSpan", "1"));
        }
        tr.css("height", "0");
        if (isFirst) {
            tr.css("display", "none");
        }
        tbody.sub(tr);
    }

    protected Tag clipReport2Html(WebReportCase wrc, Rectangle bounds, int reportID, CellHtmlWriter chw, Repository repository, boolean textValueOnly) {
        return clipReport2Html(wrc, bounds, reportID, chw, repository, textValueOnly, false);
    }

    protected Tag clipReport2Html(WebReportCase wrc,
                                  Rectangle bounds,
                                  int reportID,
                                  CellHtmlWriter chw,
                                  Repository repository,
                                  boolean textValueOnly,
                                  boolean addBlankRow) {
        return clipReport2Html(wrc, bounds, reportID, chw, repository, textValueOnly, addBlankRow, false);
    }

    /**
     * Writes the table and colgroup, an optional leading hidden row, the rows of cells, padding
     * after the last cell, an optional trailing hidden row, and finally an optional blank row.
     */
    protected Tag clipReport2Html(WebReportCase wrc,
                                  Rectangle bounds,
                                  int reportID,
                                  CellHtmlWriter chw,
                                  Repository repository,
                                  boolean textValueOnly,
                                  boolean addBlankRow,
                                  boolean shouldAddHiddenTR) {

        Tag table = createTableTag(chw, wrc, bounds, repository);

        if (repository.getBrowser().shouldDoSomeStuff4MissingRightBorderOfTable()) {
        }

        Tag tbody = new Tag("tbody");
        table.sub(tbody);
        // Sized bounds.height by bounds.width and indexed [row offset][column offset]; every slot
        // starts out unpainted.
        boolean[][] processedMemo = createArrayToMarkPainted(bounds);

        // tds[0] is the tr being filled. tds[1] exists only with addBlankRow and is a detached tr
        // that ends up with the first row height not equal to "0px".
        Tag[] tds = addBlankRow ? new Tag[2] : new Tag[1];
        // One-element holder for the last cell written, used to pad what follows it.
        CellElement[] cellCurrentLine = new CellElement[1];//上一个cell是什么.

        // Goes first so it is the top row of the tbody.
        if (shouldAddHiddenTR) {
            addHiddenTR(tbody, bounds, true);
        }

        writeClip2Html(wrc, bounds, reportID, chw, repository, textValueOnly, tbody, tds, cellCurrentLine, processedMemo);

        // Must run after all rows are written, because it relies on the memo and on the last cell
        // recorded.
        dealWithLastCell(cellCurrentLine[0], bounds, processedMemo, tbody, tds[0], wrc, repository, reportID, chw);

        // This trailing hidden row keeps display, unlike the leading one.
        if (repository.getBrowser().shouldAddHiddenTr()) {
            addHiddenTR(tbody, bounds, false);
        }

        // The blank row is added only when no row was written or every row height was "0px"; any
        // real row height in tds[1] skips it.
        if (addBlankRow) {
            boolean noNeed = false;
            //如果存在额外的tr且有高度, 就不需要补充blank line了
            if (tds[1] != null && !ComparatorUtils.equals(tds[1].getCss("height"), "0px")) {
                noNeed = true;
            }
            if (noNeed) {
                return table;
            }
            addBlankTR(tbody, bounds);
        }
        return table;
    }

    private void writeClip2Html(WebReportCase wrc, Rectangle bounds, int reportID, CellHtmlWriter chw, Repository repository, boolean textValueOnly, Tag tbody, Tag[] tds, CellElement[] cellCurrentLine, boolean[][] processedMemo) {
        // Indexed by absolute row number across the whole report, not by offset; each slot queues
        // cell boxes split off a merged cell, to be injected when that row is written.
        ArrayList[] tdTemp = new ArrayList[wrc.getRowCount()];//记录跨行单元格.

        //3个int: 当前行序号, 行高, 未使用
        int[] status = new int[3];

        boolean shouldFixRowByBorderOfCell = repository.getBrowser().fixRowByBorder();

        // Rows are visited in order, because writeTr depends on status and tds carrying over from
        // the row before.
        for (int i = bounds.y; i < bounds.y + bounds.height; i++) {
            //写入一行的数据
            writeTr(wrc, bounds, reportID, chw, repository, textValueOnly,
                    tbody, tds,
                    cellCurrentLine, processedMemo, tdTemp, status, i, shouldFixRowByBorderOfCell);
        }
    }

    /**
     * Handles one report row i. It opens the first tr if i is the region's top row, boxes the
     * row's cells by column, swaps in any queued split boxes, and writes each cell that overlaps
     * the region. Before each cell it closes finished trs, pads blank tds, marks the memo and
     * trims merges.
     */
    private void writeTr(WebReportCase wrc,
                         Rectangle bounds, int reportID,
                         CellHtmlWriter chw,
                         Repository repository, boolean textValueOnly,
                         Tag tbody,
                         Tag[] outputForTd,
                         CellElement[] outputForPreElement,
                         boolean[][] processedMemo,
                         ArrayList[] supportForSpanning,
                         int[] status,
                         int i,
                         boolean shouldFixRowByBorderOfCell) {
        //填入第一行
        outputForTd[0] = paintFirstRow(wrc, chw, tbody, outputForTd[0], bounds, reportID, i);
        if (i == bounds.y) {
            status[1] = wrc.getRowPixHeight(i);
        }

        // Cells that do not start in this row are absent, so their slots are null and skipped
        // below.
        HtmlWriteCellBox[] cBox = initCellsForCurrentRow(wrc, bounds, i, textValueOnly);

        boolean shouldIE7Fixed = false;//当前行含有按钮控件时需要保证最小行高
        //合并当前Row中有跨行需求的单元格
        dealMergeCell(supportForSpanning, i, cBox);

        for (int j = 0; j < cBox.length; j++) {//j根据Col列来循环的.
            if (cBox[j] == null) {
                continue;
            }
            HtmlWriteCellBox box = cBox[j];
            ResultCellElement cell = box.getCell();

            // A button widget in a writer or view cell makes setRowHeight enforce MINHEIGHT on
            // this row.
            if (cell.isWriter() || cell.isView()) {
                Widget widget;
                if (cell.isWriter()) {
                    widget = ((AbstractWriteCellElement) cell).getWidget();
                } else {
                    widget = ((AbstractAnalyCellElement) cell).getWidget();
                }
                if (widget != null && ComparatorUtils.equals(widget.getXType(), "button")) {
                    shouldIE7Fixed = true;
                }
            }

            // Clipping to bounds gives offsets relative to the region; a cell that starts above or
            // left of it is cut to the visible part.
            Rectangle tmp = bounds.intersection(this.getTmpCellRect(cell, wrc));
            if (!(tmp.width > 0 && tmp.height > 0)) {//保证矩形有值, sometimes, 该单元格划分为0长或者宽.
                continue;
            }

            outputForPreElement[0] = cell;
            int widgetY = tmp.y - bounds.y;
            int widgetX = tmp.x - bounds.x;
            // The clipped top lies below the current tr, so every row up to it is closed and new
            // trs are opened until that offset is reached.
            if (status[0] < widgetY) {//单元格在新的一行, 先填入之前的行.
                outputForTd[0] = writeNewLine(wrc, bounds, repository, tbody, outputForTd[0], processedMemo, status, widgetY, reportID, chw);
            }

            fixRowHeight(status, cell, wrc, repository, i, shouldFixRowByBorderOfCell);

            //1. 填入空的TD.
            fillBlankTD(outputForTd[0], processedMemo, widgetY, widgetX, reportID, chw.getTableID(), bounds, wrc, repository);
            //2. 标记单元格占用的区域
            fillFrozenContentTD(processedMemo, widgetY, widgetX, tmp.height, tmp.width);

            //3. 写入cellElement.
            //合并单元格可能横向跨越, 也可能纵向跨越, 需要按隐藏的行列调整它的范围
            Rectangle wholeRect = new Rectangle(tmp.x, tmp.y, tmp.width, tmp.height);
            // Only spanning cells can cover hidden rows or columns that need trimming or
            // splitting.
            if (wholeRect.height > 1 || wholeRect.width > 1) {
                writeMergeCells(wrc, wholeRect, cell, box, tmp, i, cBox, supportForSpanning, repository, chw);
            }

            //写入单元格.
            this.writeCellElement(outputForTd[0], wholeRect, tmp, bounds, cell, box, wrc, chw, status);
        }
        // Runs once after all cells, so the smallest height from fixRowHeight and the button
        // minimum both apply to the tr.
        setRowHeight(outputForTd, status, shouldIE7Fixed);
    }

    /**
     * 针对"有一些行的border加粗过, 其他行border没有加粗"情况, 给行高做个修改, 防止出现:
     * <p/>
     * -----
     * -----
     * ######
     * ######
     * 类型的情况（#是属于临近行加粗了的边框）.
     */
    private void fixRowHeight(int[] status, ResultCellElement cell, WebReportCase wrc, Repository repository, int i, boolean shouldFixRowByBorderOfCell) {
        // These are the cell's top and bottom border values from its style, which are different
        // from the border widths read in dealFrozenOffset.
        int top = cell.getStyle().getBorderTop();
        int bottom = cell.getStyle().getBorderBottom();
        int height = wrc.getRowPixHeight(i);
        if (shouldFixRowByBorderOfCell) {
            // Only single-row cells shrink the height: it becomes the row height minus the larger
            // border value, capped at 3, and the smallest result in the row wins. Example: row
            // height 25 with borders 2 and 1 gives min(23, current).
            if (cell.getRowSpan() == 1) {
                status[1] = Math.min(height - Math.min(Math.max(top, bottom), 3), status[1]);
            }
        }
    }

    /**
     * Writes status[1] onto the open tr. With a blank-row slot it also records this height into
     * tds[1] while that slot still reads "0px".
     */
    private void setRowHeight(Tag[] outputForTd, int[] status, boolean shouldIE7Fixed) {
        //保证最小行高
        if (shouldIE7Fixed) {
            // Example: a computed height of 18 with a button becomes 22.
            status[1] = status[1] >= MINHEIGHT ? status[1] : MINHEIGHT;
        }
        outputForTd[0].css("height", status[1] + "px");

        if (outputForTd.length > 1) {
            outputForTd[1] = outputForTd[1] == null ? new Tag("tr").css("height", "0px") : outputForTd[1];
            if (ComparatorUtils.equals(outputForTd[1].getCss("height"), "0px")) {
                outputForTd[1].css("height", outputForTd[0].getCss("height"));
            }
        }
    }

    /**
     * A JSONException from cell2Tag is only logged; the cell gets no td even though its memo slots
     * are already marked.
     */
    private void writeCellElement(Tag tr, Rectangle wholeRect, Rectangle tmp, Rectangle bounds, ResultCellElement cell, HtmlWriteCellBox box, WebReportCase wrc, CellHtmlWriter chw, int[] status) {
        try {
            Calculator c = Calculator.createCalculator();//每一个单元格都有自己的计算器.
            Tag td = chw.cell2Tag(box, wrc, wholeRect, tmp, c);
            tr.sub(td);

            // The column and row passed on are the cell's own position minus the rect origin,
            // which is non-zero only when the cell was clipped at the region's edge.
            dealWithTdTag(td, wholeRect, cell.getColumn() - wholeRect.x, cell.getRow() - wholeRect.y);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 处理合并格中隐藏的行和列, 必要时拆出独立的格
     */
    private void writeMergeCells(final WebReportCase wrc,
                                 Rectangle wholeRect,
                                 ResultCellElement cell,
                                 HtmlWriteCellBox box,
                                 Rectangle tmp,
                                 int i,
                                 HtmlWriteCellBox[] cBox,
                                 ArrayList[] supportForSpanning,
                                 Repository repository,
                                 CellHtmlWriter chw) {
        if (wrc.getRowPixHeight(i) != 0 && wrc.getColumnPixWidth(cell.getColumn()) != 0) {
            // 处理非完全隐藏问题
            this.dealNotTotalHiddenMergeCells(wrc, chw, repository, cell, wholeRect, i);
        } else {
            int wrapTop = i;
            int wourCol = cell.getColumn();
            int maxRangeHeight = wholeRect.height;// 取出行范围允许的最大行数
            int maxRangeWidth = wholeRect.width;// 取出列范围允许的最大列数

            if (wholeRect.height > 1) {
                // Example: height 4 with rows i and i+1 at zero height gives wrapTop i+2 and
                // maxRangeHeight 2; if every row is hidden, maxRangeHeight ends at 0.
                for (int j = 0; j < wholeRect.height; j++) {
                    int rowNum = i + j;
                    if (wrc.getRowPixHeight(rowNum) > 0) { // 当前行有高度
                        wrapTop = rowNum; // 前面的隐藏行被去掉
                        break;
                    }
                    maxRangeHeight--;
                }
            }

            // The column search runs only if a visible row was found; with width 1, wourCol and
            // maxRangeWidth keep their starting values.
            if (maxRangeHeight > 0 && wholeRect.width > 1) {
                for (int i1 = 0; i1 < wholeRect.width; i1++) {
                    int columnNum = cell.getColumn() + i1;
                    if (wrc.getColumnPixWidth(columnNum) > 0) {
                        wourCol = columnNum;
                        break;
                    }
                    maxRangeWidth--;
                }
            }
            // When the whole span is hidden, no split is made and the cell keeps its full
            // rectangle.
            if (maxRangeHeight > 0 && maxRangeWidth > 0) {
                splitNewCellFromMergeCell(wholeRect, cell, box, wourCol, wrapTop, maxRangeWidth, maxRangeHeight, tmp, i, cBox, supportForSpanning, wrc);
            }
        }
    }

    /**
     * 从一个合并格中拆一个格出来, 同时需要调整它的合并范围
     */
    private void splitNewCellFromMergeCell(Rectangle wholeRect, ResultCellElement cell, HtmlWriteCellBox box, int wourCol, int wrapTop, int maxRangeWidth, int maxRangeHeight, Rectangle tmp, int i, HtmlWriteCellBox[] cBox, ArrayList[] supportForSpanning, WebReportCase wrc) {
        // The new cell sits at the first visible column and row with the reduced spans; if cloning
        // fails, a plain page cell carries only the value.
        ResultCellElement newCell = null;
        try {
            //独立的cell, 根据实际情况调整, 如span和原始span不一样等情况.
            newCell = (ResultCellElement) cell.clone(wourCol, wrc.getRowByIdx(wrapTop), maxRangeWidth, maxRangeHeight);
        } catch (CloneNotSupportedException e) {
            newCell = new DefaultPageCellElement(wourCol, wrapTop, maxRangeWidth, maxRangeHeight, cell.getValue());
            FRContext.getLogger().error(e.getMessage(), e);
        }
        HtmlWriteCellBox newBox = new HtmlWriteCellBox(newCell);
        // The html ID is taken from the original cell's position, and the original box is marked
        // as useless.
        newBox.setHtmlID(CellHtmlWriter.retriveCellElementPositions(cell));
        box.setBoxUSELESS();

        // 这个单元格由于拆分成独立的单元格了，所以实际的都是1,1,不会影响后面区间的跨度
        wholeRect.height = 1;
        wholeRect.width = 1;
        tmp.height = 1;
        tmp.width = 1;
        // A split cell whose visible top is this row goes into this row's slot for its column;
        // otherwise it is queued under its own row and injected by dealMergeCell.
        if (wrapTop == i) {
            cBox[wourCol] = newBox;
        } else {
            if (supportForSpanning[wrapTop] == null) {
                supportForSpanning[wrapTop] = new ArrayList<HtmlWriteCellBox>();
            }
            supportForSpanning[wrapTop].add(newBox);
        }
    }

    /**
     * 非全完隐藏的合并格, 去掉隐藏的部分.
     * 相对情况比较单一
     */
    private void dealNotTotalHiddenMergeCells(WebReportCase wrc, CellHtmlWriter chw, Repository repository, ResultCellElement cell, Rectangle wholeRect, int i) {
        // Trims the span of a merged cell whose first row and first column are visible. The loops
        // keep counting from those, so only hidden rows and columns further in are removed.
        int height = wholeRect.height;
        int width = wholeRect.width;
        // In tail mode, only hidden rows at the bottom are removed, stopping at the first visible
        // one. Example: height 4 with rows i+2 and i+3 hidden gives 2.
        if (repository.getBrowser().justDealWithTheHiddenRowsOfTail(chw.mayHideTailRows())) {
            for (int i1 = height - 1; i1 > 0; i1--) {
                if (wrc.getRowPixHeight(i + i1) > 0) { // 当前行有高度
                    break;
                }
                wholeRect.height--;
            }
        } else {
            // Otherwise every hidden row after the first counts, wherever it lies. Example: height
            // 4 with only row i+1 hidden gives 3.
            for (int i1 = 1; i1 < height; i1++) {
                if (wrc.getRowPixHeight(i + i1) <= 0) {
                    wholeRect.height--;
                }
            }
        }
        // Each hidden column after the first reduces the colspan by one.
        for (int i1 = 1; i1 < width; i1++) {
            if (wrc.getColumnPixWidth(cell.getColumn() + i1) <= 0) {//隐藏的0，因此没必要span了
                wholeRect.width--;
            }
        }
    }

    /**
     * memo: 记录填写的位置.
     */
    protected Tag writeNewLine(WebReportCase wrc, Rectangle bounds, Repository repos, Tag tbody, Tag out, boolean[][] memo, int[] status, int to, int reportID, CellHtmlWriter chw) {
        // For each row offset from status[0] up to to-1, pads the rest of that row in the current
        // tr and then opens the tr for the next offset. Example: status[0]=1 and to=3 pads row 1,
        // opens row 2, pads it, and opens row 3. Each new tr gets its height, is added to
        // contentHeight and is passed to the row hook. It returns the last tr opened and sets
        // status[0] to to.
        Tag tr = out;
        for (int i = status[0]; i < to; i++) {
            int rowByIdx = wrc.getRowByIdx(i + 1);
            fillBlankTD(tr, memo, i, bounds.width, reportID, chw.getTableID(), bounds, wrc, repos);

            status[1] = wrc.getRowPixHeight(i + 1 + bounds.y);

            tr = new Tag("tr")
                    .attr("id", "r-" + (rowByIdx + bounds.y) + "-" + reportID)
                    .attr("tridx", (rowByIdx + bounds.y) + "");
            tbody.sub(tr.css("height", status[1] + "px"));
            this.contentHeight += status[1];

            dealWithTrTag(tr, i + 1);

            // A zero-height row is a hidden row and is handed to the writer for special treatment.
            if (status[1] == 0) {//隐藏行.
                chw.dealWithEmptyHeight(tr);
            }
        }
        status[0] = to;

        return tr;
    }

    /**
     * 最后一个cell之后, 补齐空的td和剩下的空行
     */
    private void dealWithLastCell(CellElement eachCell, Rectangle bounds, boolean[][] memo, Tag tbody, Tag out, WebReportCase wrc, Repository repository, int reportID, CellHtmlWriter chw) {
        // Does nothing if no cell was written, so the tbody then holds only the first tr.
        // Otherwise it pads the last cell's row, adds a tr for each further row of its rowspan,
        // and adds empty trs for the region rows after the span. Example: bounds y=0 height 10
        // with a last cell at row 6 and rowspan 2 adds row 7, then rows 8 and 9.
        if (eachCell != null) {
            fillBlankTD(out, memo, wrc.getIdxByRow(eachCell.getRow()) - bounds.y, bounds.width, reportID, chw.getTableID(), bounds, wrc, repository);

            int cellRowSpan = eachCell.getRowSpan();
            for (int i = 1; i < cellRowSpan; i++) {
                Tag next_line = this.fillBlankTR(wrc.getRowPixHeight(i + eachCell.getRow()));
                next_line.attr("id", "r-" + (eachCell.getRow() + i) + "-" + reportID)
                        .attr("tridx", (i + eachCell.getRow()) + "");
                // Pads through the memo, so slots already covered by cells that span into these
                // rows are not written again.
                fillBlankTD(next_line, memo, eachCell.getRow() + i - bounds.y, bounds.width, reportID, chw.getTableID(), bounds, wrc, repository);
                tbody.sub(next_line);
                this.contentHeight += wrc.getRowPixHeight(i + eachCell.getRow());

                dealWithTrTag(next_line, i + eachCell.getRow() - bounds.y);
            }

            // These trailing rows get no tds and no id attribute; a zero height hides them through
            // fillBlankTR.
            int index = bounds.height + bounds.y - eachCell.getRow() - eachCell.getRowSpan();
            for (int i = index; i > 0; i--) {
                Tag next_line = this.fillBlankTR(wrc.getRowPixHeight(bounds.height + bounds.y - i));
                next_line.attr("tridx", (bounds.height + bounds.y - i) + "");
                tbody.sub(next_line);
                this.contentHeight += wrc.getRowPixHeight(bounds.height + bounds.y - i);

                dealWithTrTag(next_line, bounds.height - i);
            }
        }
    }

    /**
     * 重新计算坐标值.
     */
    private Rectangle getTmpCellRect(ResultCellElement cell, WebReportCase wrc) {
        // The rectangle's y is the cell's row index, while column and spans are taken as they are.
        int targetI = wrc.getIdxByRow(cell.getRow());
        return new Rectangle(cell.getColumn(),
                targetI,
                cell.getColumnSpan(),
                cell.getRowSpan());
    }

    /**
     * 生成表格, 以及col标签部分, 其中有些宽度为0的不生成.
     */
    protected Tag createTableTag(CellHtmlWriter chw, WebReportCase wrc, Rectangle bounds, Repository repository) {
        // The id comes from the current table ID, so generate the ID before calling this.
        Tag table = new Tag("table").cls("x-table").attr("id", Utils.doubleToString(chw.getTableID()))
                .attr("cellSpacing", "0")
                .attr("cellPadding", "0");

        chw.setTablePosition(table);

        table.css("table-layout", "fixed");

        Tag colgroup = new Tag("colgroup");
        table.sub(colgroup);
        int tableWidth = 0;

        int x = bounds.x;
        int endX = x + bounds.width;
        // Example: widths 80, 0 and 60 give two col tags and a table width of 140px.
        for (; x < endX; x++) {
            int columnWidth = wrc.getColumnPixWidth(x);//为0时是隐藏的列.
            if (columnWidth != 0) {
                colgroup.sub(new Tag("col").attr("col", x + "")
                        .css("width", columnWidth + "px"));
                tableWidth += columnWidth;
            }
        }
        setTableWidth(table, tableWidth);


        if (bounds.height == 0) {//空的WorkBook
            tableWidth += 1;
        }

        return table;
    }

    private void setTableWidth(Tag table, int tableWidth) {
        table.css("width", tableWidth + "px");
    }

    /**
     * '标注'当前的坐标是否已经填写过了. 刚创建的坐标都是false, 填写过后true
     */
    private boolean[][] createArrayToMarkPainted(Rectangle clip) {
        // If clip.width is negative, the rows stay null.
        boolean[][] result = new boolean[clip.height][];
        for (int i = 0; i < result.length && clip.width >= 0; i++) {
            result[i] = new boolean[clip.width];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = false;
            }
        }
        return result;
    }

    /**
     * 写入区域的第一行.
     */
    private Tag paintFirstRow(WebReportCase wrc,
                                  CellHtmlWriter chw,
                                  Tag tbody,
                                  Tag tr,
                                  Rectangle bounds,
                                  int reportID,
                                  int i) {

        // Only the region's top row opens the first tr; for later rows the tr passed in is
        // returned unchanged.
        if (i == bounds.y) {//第一行可能高度为零.
            int rowPixHeight = wrc.getRowPixHeight(i);
            int rowByIdx = wrc.getRowByIdx(i);
            tr = new Tag("tr")
                    .attr("id", "r-" + rowByIdx + "-" + reportID)
                    .attr("tridx", rowByIdx + "");

            tbody.sub(tr.css("height", rowPixHeight + "px"));

            dealWithTrTag(tr, i - bounds.y);

            if (rowPixHeight == 0) {//隐藏行
                chw.dealWithEmptyHeight(tr);
            }

            this.contentHeight += rowPixHeight;
        }
        return tr;
    }

    /**
     * Hook for subclasses, called for every tr opened with the row number given by the caller,
     * mostly an offset within the region.
     */
    protected void dealWithTrTag(Tag tr, int row) {
    }

    /**
     * Hook for subclasses, called for each cell td and each padding td.
     */
    protected void dealWithTdTag(Tag td, Rectangle rectangle, int column, int row) {
    }

    /**
     * Returns one slot per report column, filled only for cells that start in row trindx.
     */
    private HtmlWriteCellBox[] initCellsForCurrentRow(WebReportCase wrc, Rectangle bounds, int trindx, boolean textValueOnly) {
        HtmlWriteCellBox[] cBox = new HtmlWriteCellBox[wrc.getColumnCount()];
        Iterator row = wrc.getRow(trindx);
        while (row.hasNext()) {
            ResultCellElement cell = (ResultCellElement) row.next();
            if (shouldIgnoreCellContent(wrc, cell, bounds, textValueOnly)) {
                try {
                    // The clone keeps the original cell untouched; if cloning fails, the original
                    // is boxed with its value.
                    cell = (ResultCellElement) cell.clone();
                    cell.setValue(null);//不记录单元格的值.
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            cBox[cell.getColumn()] = new HtmlWriteCellBox(cell);//记录的是填写单元格Box.
        }
        return cBox;
    }

    /**
     * True only when textValueOnly is false and the cell starts at or inside the region's top and
     * left edges but reaches past its bottom or right edge. Example: region (0,0,2,3) with a cell
     * at column 1 and colspan 3 gives 1+3>2, so the value is dropped.
     */
    private boolean shouldIgnoreCellContent(WebReportCase wrc, CellElement cell, Rectangle bounds, boolean textValueOnly) {
        int column = cell.getColumn();
        int rowIndex = wrc.getIdxByRow(cell.getRow());
        return !textValueOnly && rowIndex >= bounds.y && column >= bounds.x && (
                rowIndex + cell.getRowSpan() > bounds.y + bounds.height ||
                        column + cell.getColumnSpan() > bounds.x + bounds.width);
    }

    /**
     * The check on the array length protects row indexes beyond the tdTemp array.
     */
    private void dealMergeCell(ArrayList[] supportList, int i, HtmlWriteCellBox[] cBox) {
        if (supportList.length > i && supportList[i] != null) {
            ArrayList list = supportList[i];
            for (int j = 0; j < list.size(); j++) {
                HtmlWriteCellBox cell_box = (HtmlWriteCellBox) list.get(j);
                cBox[cell_box.getCell().getColumn()] = cell_box;
            }
        }
    }


    /**
     * 给memo中这一行还没填写的位置补上空的td, 并标记为已填写.
     */
    protected void fillBlankTD(Tag tr,
                               boolean[][] memo,
                               int memoX,
                               int memoWidth,
                               int reportID,
                               int tableID,
                               Rectangle clip,
                               WebReportCase wrc,
                               Repository arch) {

        // memoX is the row offset and memoWidth is how many leading columns of that row to check;
        // any negative input writes nothing.
        if (memoWidth < 0 || memoX < 0) {
            return;
        }

        for (int i = 0; i < memoWidth; i++) {
            // Column limits are checked against the first memo row; once past the memo, or when
            // memoX is out of range, the loop stops.
            if (memoX < memo.length && i < memo[0].length) {//已经没有空可以填了.
                if (!memo[memoX][i]) {
                    memo[memoX][i] = true;
                    Tag td = new Tag("td");
                    tr.sub(td);
                    int rowByIdx = wrc.getRowByIdx(memoX);
                    // The id joins the cell's column-row name with the report and table IDs, so it
                    // is unique per table; row and col hold the region-relative row and the
                    // absolute column.
                    td
                            .attr("id", ColumnRow.valueOf(clip.x + i, rowByIdx + clip.y) + "-" + reportID + "-" + tableID)
                            .attr("row", (memoX + clip.y) + "")
                            .attr("col", (clip.x + i) + "");


                    dealWithTdTag(td, clip, i, memoX);

                    ReportHTMLWriterUtils.contentStyle2CssExceptBorderAndBackground(Style.DEFAULT_STYLE, td);
                    ReportHTMLWriterUtils.style2CssOnlyWithBorder(Style.DEFAULT_STYLE, td);
                    //填入空的td也加上边框.
                    if (wrc.getColumnPixWidth(clip.x + i) == 0) {//隐藏列的td也隐藏
                        td.css("display", "none");
                    }
                }
            } else {
                break;
            }
        }
    }

    /**
     * Marks a height by width block starting at row offset i and column offset j as painted.
     */
    protected void fillFrozenContentTD(boolean[][] memo, int i, int j, int height, int width) {
        for (int k = 0; k < height; k++) {
            for (int i1 = 0; i1 < width; i1++) {
                memo[i + k][j + i1] = true;
            }
        }
    }

    /**
     * A zero height means a hidden row, so the tr is hidden instead of being given a 0px height.
     */
    protected Tag fillBlankTR(int height) {
        Tag next_line = new Tag("tr");
        if (height == 0) {//隐藏行
            next_line.css("display", "none");
        } else {
            next_line.css("height", height + "px");
        }

        return next_line;
    }
}
