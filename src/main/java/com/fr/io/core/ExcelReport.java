/*
 * Provides a base for reports rebuilt from already paginated pages. An inner iterator walks a band
 * of clipped pages laid side by side, row by row, moves each cell into whole-sheet coordinates,
 * and along the way fills shared column-width and row-height lists and a list of repositioned
 * floats. Subclasses supply the two unit lists, choose the pages of each band in findNext and size
 * the bookkeeping; the widths, heights and floats they later read are only complete once iteration
 * has passed over the pages that feed them. When page breaks are requested, the cell covering each
 * page's bottom-right corner carries page-after-row or page-after-column flags. Most other
 * ResultECReport methods throw UnsupportedOperationException and the privilege methods do nothing.
 */
package com.fr.io.core;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.privilege.finegrain.ColumnRowPrivilegeControl;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.core.ReportHF;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public abstract class ExcelReport implements ResultECReport {

    /**
     * Null until a subclass assigns it; iteratePageArray writes page widths into it by absolute
     * column index, so it must be set before any cell iteration starts.
     */
    protected DynamicUnitList columnWidthList = null;

    /**
     * Null until a subclass assigns it; iteratePageArray writes page heights into it by absolute
     * row index, so it must exist before iteration.
     */
    protected DynamicUnitList rowHeightList = null;

    /**
     * Replaced by a new list in each ExcelCellIterator.init, which drops floats gathered by any
     * earlier iterator; before the first init it stays null.
     */
    private List floatList = null;

    @Override
    public FineBook getBook() {
        // Workbook, bounds and editing access all throw; this base only serves widths, heights and
        // floats gathered by the iterator.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UnitRectangle getBounds() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setBounds(UnitRectangle ur) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isElementCaseReport() {
        return true;
    }

    @Override
    public ResultCellElement getResultCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCellElement(ResultCellElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addCellElement(ResultCellElement ce, boolean auto) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeCellElement(ResultCellElement cellElement) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public ResultCellElement removeResultCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    protected CellElement createDefaultCellElementCase() {
        // Cell factory for subclasses, giving a DefaultPageCellElement from its no-argument
        // constructor.
        return new DefaultPageCellElement();
    }

    @Override
    public Iterator iteratorOfElementCase() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResultBlock getResultBlock(int i) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int[] getColumnMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int[] getRowMappingArray() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReportSettings(ReportSettingsProvider reportSettings) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setHeader(int headerOrFooter, ReportHF svf) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setFooter(int headerOrFooter, ReportHF svf) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void readXML(XMLableReader reader) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void writeCommonXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setColumnWidth(int column, UNIT w) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRowHeight(int row, UNIT h) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertColumn(int columnDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void insertRow(int rowDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeColumn(int columnDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeColumn(List rectangleList) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeRow(int rowDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeRow(List rectangleList) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setCellValue(int col, int row, Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object getCellValue(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CellElement getCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator getColumn(int columnDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public CellElement removeCellElement(int col, int row) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllCellElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void merge(int col1, int row1, int col2, int row2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator intersect(int col1, int row1, int col2, int row2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getColumnCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRowCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator getRow(int rowDored) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void addFloatElement(FloatElement ce) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean removeFloatElement(FloatElement floatele) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement removeFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void removeAllFloatElements() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementToFront(FloatElement floatele) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementToBack(FloatElement floatele) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void bringFloatElementForward(FloatElement floatele) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void sendFloatElementBackward(FloatElement floatele) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public FloatElement getFloatElement(String name) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Iterator floatIterator() {
        // Returns null rather than an empty iterator before any cell iterator has run init, so
        // callers must check for null; afterwards it walks the floats collected so far, in the
        // order pages were opened.
        return this.floatList == null ? null : this.floatList.iterator();
    }

    @Override
    public ResultWorkBook getResultWorkBook() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setResultWorkBook(ResultWorkBook wb) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public ResultElementCase getDefaultResultBlock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recalculate(Report source, Map parameters) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List recalculate(Report source, Map parameters, boolean addHF) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PageSetProvider generateReportPageSet(PaperSettingProvider settings) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Unlike the other refusals here, this throws the checked CloneNotSupportedException
        // declared by clone.
        throw new CloneNotSupportedException("Not supported yet.");
    }

    @Override
    public DynamicUnitList getRowHeightList_DEC() {
        // Hands out the shared list itself, so its contents reflect how far cell iteration has
        // gone.
        return rowHeightList;
    }

    @Override
    public DynamicUnitList getColumnWidthList_DEC() {
        return columnWidthList;
    }

    /**
     * Row and column privilege controls are not kept: the add and remove methods are empty and
     * both getters return null.
     */
    @Override
    public void addRowPrivilegeControl(int docRowIndex, String name) {

    }

    @Override
    public void addColumPrivilegeControl(int index, String name) {
    }

    @Override
    public void removeColumPrivilegeControl(int index, String name) {
    }

    @Override
    public void removeRowPrivilegeControl(int docRowIndex, String name) {

    }

    @Override
    public ColumnRowPrivilegeControl getRowPrivilegeControl(int docRowIndex) {
        return null;
    }

    @Override
    public ColumnRowPrivilegeControl getColumnPrivilegeControl(int index) {
        return null;
    }


    /**
     * Turns a grid of clipped pages into one stream of cells: subclasses size x_checklast, choose
     * the pages of each band and drive iteratePageArray from findNext, while this class keeps the
     * look-ahead cell and the running sheet offsets between calls.
     */
    protected abstract class ExcelCellIterator implements Iterator {
        // 合并单元格最后一个单元格
        protected CellElement next;
        // 横页的行
        protected int current_page_y;
        // 竖页的列
        protected int current_page_x;
        // 是否处理过了，注意对x进行循环，x还是要小于横页的总列数的
        protected boolean[] x_checklast;
        // 最大的列
        protected int maxX;
        // 最大的行
        protected int maxY;
        // 横页的当前行数
        private int current_row;
        // 当前子单元格的iterator
        private Iterator current_it;
        //建一个X Y的offset，保存当前offset，就最后单元格而言，下
        //次从offset = maxXY + 1的地方开始
        private Point current_offset;

        /**
         * Until this runs, next is null and hasNext reports false. initial_x_checklast_size is
         * called before initial_varibles_by_constructor, so the array size cannot rely on anything
         * that hook sets; findNext then primes the look-ahead cell.
         */
        protected void init() {
            floatList = new ArrayList();
            current_offset = new java.awt.Point(0, 0);
            x_checklast = new boolean[initial_x_checklast_size()];
            initial_varibles_by_constructor();
            findNext();
            // 如果到头了，那么随便搞个，防止报错
            if (next == null) {
                // The placeholder sits at column 0, row 0 with empty text, so an export with no
                // page cells still yields a cell instead of none.
                next = new DefaultPageCellElement(0, 0, "");
            }
        }

        /**
         * Must cover every page index in a band that should be padded; pages at or beyond this
         * length are neither marked nor given a blank corner cell.
         */
        protected abstract int initial_x_checklast_size();

        /**
         * Runs after the float list, offsets and x_checklast exist and before the first findNext.
         */
        protected abstract void initial_varibles_by_constructor();

        @Override
        public boolean hasNext() {
            // True while a look-ahead cell is cached; since iteratePageArray only ever assigns
            // next, ending the iteration depends on findNext setting it to null.
            return next != null;
        }

        @Override
        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("At last element");
            }
            // The caller gets the cell found by the previous search; findNext then looks for the
            // following one before returning.
            CellElement returnCell = next;
            findNext();
            return returnCell;
        }

        /**
         * Expected to leave the following cell in next, for example through iteratePageArray, and
         * to set next to null when no pages remain.
         */
        protected abstract void findNext();

        /**
         * Resumable walk over one band of pages placed side by side: each call that finds
         * something returns true with one cell in next, and once every row of every page in
         * page_array is used it returns false after moving current_offset.y down by the band's row
         * count. lastPageX and lastPageY_2 identify the last page of the whole grid for break
         * flags; widths are copied only while current_page_y equals lastPageY.
         */
        protected boolean iteratePageArray(ReportPageProvider[] page_array, int lastPageY, boolean pageBreak, int lastPageX, int lastPageY_2) {


            ClippedPageProvider t_crb = ExporterUtils.support(page_array[0]);
            if (t_crb == null) {
                // Returns false without touching current_row or any offset when the first page
                // gives no clipped view.
                return false;
            }
            // 纵页的reportpage.此时还不代表计算该纵页的当前页
            int rowCount_array = t_crb.getRowCount();
            // The row loop runs over the first page's row count and reads every page of the band
            // with the same row index; current_row and current_page_x persist across calls, so
            // re-entry continues where the last cell was found.
            while (current_row < rowCount_array) {
                // 依次处理page_array中的各页
                while (current_page_x < page_array.length) {
                    ClippedPageProvider t_sub_crb = ExporterUtils.support(page_array[current_page_x]);

                    // A row iterator is opened only after the previous page's row was used up, so
                    // the copying below happens once per page per row.
                    if (current_it == null) {
                        current_it = t_sub_crb.getRow(current_row);

                        // 要将所有的全部读取出来啊。
                        if (current_page_y == lastPageY && current_row == 0) {
                            // Widths land at absolute columns: with current_offset.x at 12 and a
                            // page of 5 columns, entries 12 to 16 are written.
                            for (int ii = 0; ii < t_sub_crb.getColumnCount(); ii++) {
                                columnWidthList.set(current_offset.x + ii, t_sub_crb.getColumnWidth(ii));
                            }
                        }
                        if (current_page_x == 0 && current_row == 0) {
                            // Heights are taken only from the band's first page on its first row,
                            // starting at current_offset.y; the other pages of the band share
                            // those rows.
                            for (int ii = 0; ii < t_sub_crb.getRowCount(); ii++) {
                                rowHeightList.set(current_offset.y + ii, t_sub_crb.getRowHeight(ii));
                            }
                        }
                        // Floats are collected once per page, when its first row is opened, as
                        // copies moved from the page's corner to the page's place in the sheet.
                        if (current_row == 0) {
                            Iterator it = t_sub_crb.floatIterator();
                            while (it.hasNext()) {
                                FloatElement fe = (FloatElement) it.next();
                                try {
                                    fe = (FloatElement) fe.clone();
                                    // The list's range value up to current_offset.x (and
                                    // current_offset.y below) is added to the distance inside the
                                    // page, so widths and heights for the preceding columns and
                                    // rows must already be in the lists.
                                    fe.setLeftDistance(FU.getInstance(columnWidthList.getRangeValueFromZero(current_offset.x).toFU() + fe.getLeftDistance_inClippedPage().toFU()));
                                    fe.setTopDistance(FU.getInstance(rowHeightList.getRangeValueFromZero(current_offset.y).toFU() + fe.getTopDistance_inClippedPage().toFU()));
                                } catch (CloneNotSupportedException ex) {
                                    // When cloning fails the error is logged and the original
                                    // float, with its distances unchanged, is still added.
                                    FRContext.getLogger().error(ex.getMessage(), ex);
                                }
                                floatList.add(fe);
                            }
                        }
                    }
                    if (current_it.hasNext()) {
                        CellElement cell_e = (CellElement) current_it.next();
                        // Picks the cell covering the page's bottom-right corner, compared in page
                        // coordinates: in a page of 4 rows and 3 columns, a cell at row 3, column
                        // 2 with spans of 1 qualifies, as does one at row 2, column 1 spanning 2
                        // rows and 2 columns.
                        if (cell_e.getRow() + cell_e.getRowSpan() == t_sub_crb.getRowCount() && cell_e.getColumn() + cell_e.getColumnSpan() == t_sub_crb.getColumnCount()) {
                            if (cell_e.getCellPageAttr() != null) {
                                try {
                                    // The attribute is cloned so the flags go on a new object; if
                                    // cloning fails the error is logged and the flags are written
                                    // onto the cell's existing attribute.
                                    cell_e.setCellPageAttr(((CellPageAttr) cell_e.getCellPageAttr().clone()));
                                } catch (CloneNotSupportedException ex) {
                                    FRContext.getLogger().error(ex.getMessage(), ex);
                                }
                            } else {
                                cell_e.setCellPageAttr(new CellPageAttr());
                            }
                            // Break rule: the grid's last page gets no flag, a page in the last
                            // page column gets only a row break, a page in the last page row only
                            // a column break, and any other page both.
                            if (pageBreak) {
                                // 不是最后一页
                                if (!(current_page_x == lastPageX && current_page_y == lastPageY_2)) {
                                    // 勾选该行
                                    if (current_page_x == lastPageX) {
                                        cell_e.getCellPageAttr().setPageAfterRow(true);
                                    }
                                    // 勾选该列
                                    else if (current_page_y == lastPageY_2) {
                                        cell_e.getCellPageAttr().setPageAfterColumn(true);
                                    }

                                    else {
                                        cell_e.getCellPageAttr().setPageAfterRow(true);
                                        cell_e.getCellPageAttr().setPageAfterColumn(true);
                                    }
                                }
                            }
                            // 标志该行结束
                            if (x_checklast.length > current_page_x) {
                                // Records that this page produced its corner cell, so the padding
                                // branch skips it; the length check leaves pages beyond the array
                                // unmarked.
                                x_checklast[current_page_x] = true;
                            }
                        }

                        // Page positions become sheet positions only here; the corner test above
                        // must run first because it compares page-relative indices.
                        cell_e.setRow(cell_e.getRow() + current_offset.y);
                        cell_e.setColumn(cell_e.getColumn() + current_offset.x);
                        next = cell_e;
                        // Returns with a single cell; the next call resumes on the same page and
                        // row through current_it.
                        return true;
                    } else {
                        /*
                         * 判断逻辑是: 末行（相对于reportPageList）时，这行什么都没有。
                         * 这时候，塞一个空白的格子即可保证每页都有完整的行。
                         */
                        if (current_row == rowCount_array - 1 && x_checklast.length > current_page_x && !x_checklast[current_page_x]) {
                            // The blank cell goes on the page's bottom-right in sheet coordinates:
                            // a page at offset column 10, row 20 with 5 columns and 8 rows gets it
                            // at column 14, row 27.
                            CellElement cellEl = new DefaultPageCellElement();
                            cellEl.setRow(current_offset.y + t_sub_crb.getRowCount() - 1);
                            cellEl.setColumn(current_offset.x + t_sub_crb.getColumnCount() - 1);
                            cellEl.setCellPageAttr(new CellPageAttr());
                            // Applies the same break rule as a real corner cell, so the page
                            // boundary survives even when the page has no cell there.
                            if (pageBreak) {
                                // 不是最后一页
                                if (!(current_page_x == lastPageX && current_page_y == lastPageY_2)) {
                                    // 勾选该行
                                    if (current_page_x == lastPageX) {
                                        cellEl.getCellPageAttr().setPageAfterRow(true);
                                    }
                                    // 勾选该列
                                    else if (current_page_y == lastPageY_2) {
                                        cellEl.getCellPageAttr().setPageAfterColumn(true);
                                    }

                                    else {
                                        cellEl.getCellPageAttr().setPageAfterRow(true);
                                        cellEl.getCellPageAttr().setPageAfterColumn(true);
                                    }
                                }
                            }
                            // Marked before returning because current_it is kept; on the next call
                            // the same exhausted iterator is seen again, and the mark makes the
                            // walk move on instead of padding twice.
                            x_checklast[current_page_x] = true;
                            next = cellEl;
                            return true;
                        }

                        // Moves to the next page of the band: the row iterator is dropped and the
                        // column offset grows by this page's column count.
                        current_it = null;
                        current_offset.x += t_sub_crb.getColumnCount();
                        current_page_x++;
                    }
                }

                // After the band's last page the walk wraps to the first page with the column
                // offset back at zero, one row further down; current_offset.y stays put until the
                // band is finished.
                current_page_x = 0;
                current_offset.x = 0;
                current_row++;
            }

            // 到这里说明rowCell结束，要切换到下一个横页
            for (int i = 0; i < x_checklast.length; i++) {
                // Clears the corner marks so each page of the next band starts unmarked.
                x_checklast[i] = false;
            }
            // current_row equals the band's row count here, so a band of 30 rows moves
            // current_offset.y from 0 to 30 for the next band.
            current_offset.y += current_row;
            current_row = 0;
            return false;
        }

        @Override
        public void remove() {
            // Cells cannot be removed through this iterator.
            throw new UnsupportedOperationException();
        }
    }
}
