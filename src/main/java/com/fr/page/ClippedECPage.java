package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.report.cell.AbstractCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The piece of a grid that falls on one page: the columns and rows of a rectangle of the sheet.
 * Its cells are copies placed from column and row 0 of the piece (a merged cell that runs past
 * the piece is cut at its edge); its float elements are those whose top left corner lies in it,
 * placed relative to it. Pixel sizes follow the piece's resolution.
 */
public class ClippedECPage extends ClippedPage {

    /**
     * The sheet rectangle this piece covers. Column and row c of the piece is sheet column and row
     * start + c.
     */
    private final int startColumn;
    private final int startRow;
    private final int columnCount;
    private final int rowCount;

    private DynamicUnitList columnWidths = new DynamicUnitList(FU.ZERO);
    private DynamicUnitList rowHeights = new DynamicUnitList(FU.ZERO);
    private DynamicPixList columnPixList;
    private DynamicPixList rowPixList;

    // rows of cells of the piece: rows.get(r) holds the cells that start in row r
    private List<List<CellElement>> rows = new ArrayList<List<CellElement>>();
    private List<FloatElement> floats = new ArrayList<FloatElement>();
    // the cells a page break cuts: {copy, long[]{left, top, visible width, visible height, whole width, whole height} in FU}
    private List<Object[]> brokenCells = new ArrayList<Object[]>();

    /**
     * The piece of the grid from startColumn/startRow, columnCount columns by rowCount rows,
     * placed at offsetX/offsetY in the page's content box; x and y are its place among the
     * pieces of the page.
     */
    public ClippedECPage(ElementCase ec, int startColumn, int startRow, int columnCount, int rowCount,
                         UNIT offsetX, UNIT offsetY, int x, int y) {
        super(offsetX, offsetY, x, y);
        this.startColumn = startColumn;
        this.startRow = startRow;
        // Negative counts become 0. That gives an empty piece: no rows, no cells, no floats and
        // zero size.
        this.columnCount = Math.max(0, columnCount);
        this.rowCount = Math.max(0, rowCount);
        for (int c = 0; c < this.columnCount; c++) {
            columnWidths.set(c, ec.getColumnWidth(startColumn + c));
        }
        for (int r = 0; r < this.rowCount; r++) {
            rowHeights.set(r, ec.getRowHeight(startRow + r));
            rows.add(new ArrayList<CellElement>());
        }
        // Cells, then floats, then resolution. deriveResolution turns the broken cells gathered by
        // clipCells into pixels, so it has to run last.
        clipCells(ec);
        clipFloats(ec);
        deriveResolution(resolution);
    }

    private void clipCells(ElementCase ec) {
        int endColumn = startColumn + columnCount;
        int endRow = startRow + rowCount;
        Iterator it = ec.cellIterator();
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // Clips the cell to the piece. A cell at column 3 spanning 4 (columns 3 to 6), in a
            // piece of columns 5 to 9, gives c0 = 5 and c1 = 7. Its copy then sits at piece column
            // 0 with span 2.
            int c0 = Math.max(cell.getColumn(), startColumn);
            int r0 = Math.max(cell.getRow(), startRow);
            // A span below 1 counts as 1, so a cell always covers at least its own column and row.
            int c1 = Math.min(cell.getColumn() + Math.max(1, cell.getColumnSpan()), endColumn);
            int r1 = Math.min(cell.getRow() + Math.max(1, cell.getRowSpan()), endRow);
            // The cell lies wholly outside the piece.
            if (c0 >= c1 || r0 >= r1) {
                continue;
            }
            CellElement copy = cell.deriveCellElement(c0 - startColumn, r0 - startRow, c1 - c0, r1 - r0);
            // The copy is filed under the piece row it starts in. For a cell cut at the top this
            // is row 0.
            rows.get(r0 - startRow).add(copy);
            int cellEndColumn = cell.getColumn() + Math.max(1, cell.getColumnSpan());
            int cellEndRow = cell.getRow() + Math.max(1, cell.getRowSpan());
            // Only AbstractCellElement copies can carry BrokenCellInfo. A cell counts as broken
            // when any of its four edges was cut.
            if (copy instanceof AbstractCellElement
                    && (c0 > cell.getColumn() || r0 > cell.getRow() || c1 < cellEndColumn || r1 < cellEndRow)) {
                // The third entry is the sheet cell's value, handed on to BrokenCellInfo.
                brokenCells.add(new Object[]{copy, new long[]{
                        widthFU(ec, cell.getColumn(), c0), heightFU(ec, cell.getRow(), r0),
                        widthFU(ec, c0, c1), heightFU(ec, r0, r1),
                        widthFU(ec, cell.getColumn(), cellEndColumn), heightFU(ec, cell.getRow(), cellEndRow)}, cell.getValue()});
            }
        }
        // Sorted by column so each row runs left to right, whatever order the sheet's iterator
        // gave.
        for (int r = 0; r < rows.size(); r++) {
            java.util.Collections.sort(rows.get(r), new java.util.Comparator<CellElement>() {
                public int compare(CellElement a, CellElement b) {
                    return a.getColumn() - b.getColumn();
                }
            });
        }
    }

    /**
     * Sum in FU of sheet column widths over [from, to). It is 0 when from >= to.
     */
    private static long widthFU(ElementCase ec, int from, int to) {
        long fu = 0;
        for (int c = from; c < to; c++) {
            fu += ec.getColumnWidth(c).toFU();
        }
        return fu;
    }

    /**
     * Sum in FU of sheet row heights over [from, to). It is 0 when from >= to.
     */
    private static long heightFU(ElementCase ec, int from, int to) {
        long fu = 0;
        for (int r = from; r < to; r++) {
            fu += ec.getRowHeight(r).toFU();
        }
        return fu;
    }

    /**
     * Tells each cell a page break cut, in pixels of the resolution, which part of the whole cell
     * this piece shows (clip) and where the whole cell lies from that part (paint), so that the
     * painter draws the part of the whole cell, not the whole value squeezed into the part.
     */
    private void deriveBrokenCells(int resolution) {
        // Pixels are taken afresh from the stored FU each time, so repeated resolution changes do
        // not pile up rounding. paint starts at -left/-top, so the hidden part of the whole cell
        // falls outside clip.
        for (int i = 0; i < brokenCells.size(); i++) {
            Object[] broken = brokenCells.get(i);
            long[] fu = (long[]) broken[1];
            int left = FU.getInstance(fu[0]).toPixI(resolution);
            int top = FU.getInstance(fu[1]).toPixI(resolution);
            Rectangle clip = new Rectangle(left, top, FU.getInstance(fu[2]).toPixI(resolution), FU.getInstance(fu[3]).toPixI(resolution));
            Rectangle paint = new Rectangle(-left, -top, FU.getInstance(fu[4]).toPixI(resolution), FU.getInstance(fu[5]).toPixI(resolution));
            ((AbstractCellElement) broken[0]).setBrokenCellInfo(new BrokenCellInfo(clip, paint, broken[2]));
        }
    }

    private void clipFloats(ElementCase ec) {
        // Sheet FU position of the piece's top left corner; right and bottom close the box.
        long left = 0;
        for (int c = 0; c < startColumn; c++) {
            left += ec.getColumnWidth(c).toFU();
        }
        long top = 0;
        for (int r = 0; r < startRow; r++) {
            top += ec.getRowHeight(r).toFU();
        }
        long right = left + columnWidths.getRangeValueFromZero(columnCount).toFU();
        long bottom = top + rowHeights.getRangeValueFromZero(rowCount).toFU();
        Iterator it = ec.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            // A float with no distance sits at 0.
            long fl = fe.getLeftDistance() == null ? 0 : fe.getLeftDistance().toFU();
            long ft = fe.getTopDistance() == null ? 0 : fe.getTopDistance().toFU();
            // Bounds are half-open, so a float whose corner lies on a border between two pieces
            // goes only to the right or lower one.
            if (fl < left || fl >= right || ft < top || ft >= bottom) {
                continue;
            }
            try {
                // The copy takes the piece-relative distances, leaving the sheet's float
                // untouched. If cloning fails, the sheet's own float is kept as it is.
                FloatElement copy = (FloatElement) fe.clone();
                copy.setLeftDistance_inClippedPage(FU.getInstance(fl - left));
                copy.setTopDistance_inClippedPage(FU.getInstance(ft - top));
                floats.add(copy);
            } catch (CloneNotSupportedException e) {
                floats.add(fe);
            }
        }
    }

    /** The sheet column of the piece's first column. */
    public int getStartColumn() {
        return startColumn;
    }

    /** The sheet row of the piece's first row. */
    public int getStartRow() {
        return startRow;
    }

    public void paintPage(PagePainterProvider painterProvider, Graphics2D g2d, int res) {
        // Painting at another resolution re-derives the pixel lists, and the piece keeps that new
        // resolution afterwards.
        if (res != resolution) {
            deriveResolution(res);
        }
        // A null offset counts as 0.
        int x = offsetX == null ? 0 : offsetX.toPixI(res);
        int y = offsetY == null ? 0 : offsetY.toPixI(res);
        painterProvider.prepareCell(this, columnPixList, rowPixList, x, y);
        painterProvider.prepareFloat(this, columnPixList, rowPixList, x, y);
    }

    public void writeHTML(HtmlWriteContent writeContent, Tag wrap, Rectangle2D currentPage, Repository resource) {
        // A null resource keeps the current resolution.
        if (resource != null && resource.getResolution() != resolution) {
            deriveResolution(resource.getResolution());
        }
        writeContent.writeContent(wrap, this, resource);
    }

    public void writeJSON(JSONWriteContent writer, JSONObject jo, Repository repository) throws JSONException {
        writer.writeContent(jo, this, repository);
    }

    public UNIT getActualWidth() {
        return columnWidths.getRangeValueFromZero(columnCount);
    }

    public UNIT getActualHeight() {
        return rowHeights.getRangeValueFromZero(rowCount);
    }

    /**
     * Pixels at the current resolution. This needs deriveResolution to have run, which the
     * constructor does.
     */
    public int getContentWidth() {
        return columnPixList.getRangeValue(0, columnCount);
    }

    public int getContentHeight() {
        return rowPixList.getRangeValue(0, rowCount);
    }

    /**
     * Rebuilds both pixel lists and the broken cells' pixel boxes from the FU lists.
     */
    public void deriveResolution(int resolution) {
        super.deriveResolution(resolution);
        this.columnPixList = new DynamicPixList(columnWidths, resolution);
        this.rowPixList = new DynamicPixList(rowHeights, resolution);
        deriveBrokenCells(resolution);
    }

    public Iterator floatIterator() {
        return floats.iterator();
    }

    public Iterator cellIterator() {
        // A new list each call, row by row, each row left to right.
        List<CellElement> all = new ArrayList<CellElement>();
        for (int r = 0; r < rows.size(); r++) {
            all.addAll(rows.get(r));
        }
        return all.iterator();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    /** The cells that start in the row of the piece. */
    public Iterator getRow(int idx) {
        // A row out of range gives an empty iterator, not an exception.
        if (idx < 0 || idx >= rows.size()) {
            return new ArrayList().iterator();
        }
        return rows.get(idx).iterator();
    }

    public FU getColumnWidth(int col) {
        return FU.getInstance(columnWidths.get(col).toFU());
    }

    public FU getRowHeight(int row) {
        return FU.getInstance(rowHeights.get(row).toFU());
    }

    public DynamicNumberList getColumnWidthDynamicPixList() {
        return columnPixList;
    }

    public DynamicNumberList getRowHeightDynamicPixList() {
        return rowPixList;
    }

    /**
     * The unit list behind the given list replaces the widths. Pixels are recomputed at this
     * piece's resolution.
     */
    public void setColumnWidthDynamicPixList(DynamicPixList list) {
        this.columnWidths = list.getUnitList();
        this.columnPixList = new DynamicPixList(columnWidths, resolution);
    }

    public void setRowHeightDynamicPixList(DynamicPixList list) {
        this.rowHeights = list.getUnitList();
        this.rowPixList = new DynamicPixList(rowHeights, resolution);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG_EC);
        super.writeXML(writer);
        // Only the sheet rectangle is written; cells and floats are not.
        writer.startTAG("Range").attr("column", startColumn).attr("row", startRow)
                .attr("columnCount", columnCount).attr("rowCount", rowCount).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The row lists and the float list are new, so adding to or removing from one page leaves
        // the other as it is. The cells and floats themselves are shared.
        ClippedECPage p = (ClippedECPage) super.clone();
        p.columnWidths = (DynamicUnitList) columnWidths.clone();
        p.rowHeights = (DynamicUnitList) rowHeights.clone();
        p.rows = new ArrayList<List<CellElement>>();
        for (int r = 0; r < rows.size(); r++) {
            p.rows.add(new ArrayList<CellElement>(rows.get(r)));
        }
        p.floats = new ArrayList<FloatElement>(floats);
        // Rebuilds the pixel lists over the copy's own width and height lists.
        p.deriveResolution(resolution);
        return p;
    }
}
