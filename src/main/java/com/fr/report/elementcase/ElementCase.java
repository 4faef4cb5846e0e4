package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.stable.ColumnRow;
import com.fr.page.ReportPageAttrProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * A grid of cells with row heights and column widths, and elements floating over it.
 * Cells are found by the column and row where they start.
 */
public interface ElementCase extends XMLable, ElementGetter {

    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object value);

    /**
     * All cells, row by row, left to right.
     */
    Iterator cellIterator();

    /**
     * The cells that start in the row, left to right.
     */
    Iterator getRow(int row);

    /**
     * The cells that start in the column, top to bottom.
     */
    Iterator getColumn(int column);

    /**
     * The cells that overlap the block of width columns and height rows starting at column, row.
     */
    Iterator intersect(int column, int row, int width, int height);

    /**
     * Makes the block one cell: the cell at its top left takes the span, the others go.
     */
    void merge(int column, int row, int columnSpan, int rowSpan);

    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    void insertRow(int row);

    void insertColumn(int column);

    void removeRow(int row);

    void removeColumn(int column);

    /**
     * Removes the rows the rectangles (java.awt.Rectangle of column, row, width, height) cover.
     */
    default void removeRow(List rectangleList) {
        // coveredIndexes gives the rows highest first. Removing a high row first keeps the lower
        // indexes pointing at the same rows.
        for (Integer r : coveredIndexes(rectangleList, true)) {
            removeRow(r.intValue());
        }
    }

    /**
     * Removes the columns the rectangles cover.
     */
    default void removeColumn(List rectangleList) {
        for (Integer c : coveredIndexes(rectangleList, false)) {
            removeColumn(c.intValue());
        }
    }

    /**
     * The rows (or columns) the rectangles cover, last first, so removing one leaves the others in place.
     */
    static List<Integer> coveredIndexes(List rectangleList, boolean rows) {
        // The set drops rows that overlapping rectangles share and keeps them highest first.
        // Rectangles over rows 2-3 and 3-4 give 4, 3, 2, so each row is removed once.
        TreeSet<Integer> set = new TreeSet<Integer>(Collections.reverseOrder());
        // A null list covers nothing, so nothing is removed.
        for (int i = 0; rectangleList != null && i < rectangleList.size(); i++) {
            Rectangle rect = (Rectangle) rectangleList.get(i);
            int from = rows ? rect.y : rect.x;
            int len = rows ? rect.height : rect.width;
            for (int k = from; k < from + len; k++) {
                set.add(Integer.valueOf(k));
            }
        }
        return new ArrayList<Integer>(set);
    }

    /**
     * Adds the cell at its place, in place of one already there.
     */
    default void addCellElement(CellElement cell) {
        addCellElement(cell, true);
    }

    /**
     * Adds the cell at its place; with override false a cell already there is kept. Grids that
     * hold cells of their own kind only don't take others.
     */
    default void addCellElement(CellElement cell, boolean override) {
        // Grids that take cells override this. Without an override, every add fails, including the
        // adds inside swapCellElement.
        throw new UnsupportedOperationException(getClass().getName() + " takes no " + (cell == null ? null : cell.getClass().getName()));
    }

    /**
     * Removes the cell when it is the one at its place.
     */
    default boolean removeCellElement(CellElement cell) {
        // The test is by identity. A different cell at the same place is left alone and false is
        // returned.
        if (cell != null && getCellElement(cell.getColumn(), cell.getRow()) == cell) {
            removeCellElement(cell.getColumn(), cell.getRow());
            return true;
        }
        return false;
    }

    /**
     * Swaps the cells at two places (a cell moves to an empty place as well).
     */
    default boolean swapCellElement(ColumnRow source, ColumnRow target) {
        // Both places are emptied before either cell is added back. Adding a first would otherwise
        // replace b before it was taken out.
        CellElement a = removeCellElement(source.getColumn(), source.getRow());
        CellElement b = removeCellElement(target.getColumn(), target.getRow());
        // Both places were empty, so nothing moved.
        if (a == null && b == null) {
            return false;
        }
        if (a != null) {
            a.setColumn(target.getColumn());
            a.setRow(target.getRow());
            addCellElement(a, true);
        }
        if (b != null) {
            b.setColumn(source.getColumn());
            b.setRow(source.getRow());
            addCellElement(b, true);
        }
        return true;
    }

    /**
     * Makes the cell's rows high enough for its text (wrapped lines of its font); never lower.
     */
    default void shrinkTOFitRowHeightForCellElement(CellElement cell) {
        if (cell == null || cell.getShowValue() == null) {
            return;
        }
        Style style = cell.getStyle();
        // The font is taken at 96 dpi so its pixel widths match the toPixI(96) column widths and
        // row heights.
        FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96));
        int width = 0;
        for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
            width += getColumnWidth(c).toPixI(96);
        }
        String text = Style.valueToText(cell.getShowValue(), style.getFormat());
        int lines = 0;
        // The -1 limit keeps trailing empty lines, so "a\n" counts as two lines.
        String[] parts = text.split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            // Each line counts its wrapped lines, rounding up, and never less than one. Text 250
            // px wide in 100 px of columns gives (250 + 99) / 100 = 3. A zero total width is
            // treated as 1 px so the division never divides by zero.
            lines += Math.max(1, (fm.stringWidth(parts[i]) + Math.max(width, 1) - 1) / Math.max(width, 1));
        }
        // With 3 lines, a line height of 16 and spacing of 2, need is 3 * 18 + 2 = 56 px.
        int need = lines * (fm.getHeight() + style.getLineSpacing()) + 2;
        int have = 0;
        for (int r = cell.getRow(); r < cell.getRow() + cell.getRowSpan(); r++) {
            have += getRowHeight(r).toPixI(96);
        }
        if (need > have) {
            int last = cell.getRow() + cell.getRowSpan() - 1;
            // Only the last row of the span grows, by the shortfall. If the rows have 40 px, need
            // 56, and the last row is 20 px, it becomes 36 px.
            setRowHeight(last, FU.valueOfPix(getRowHeight(last).toPixI(96) + need - have, 96));
        }
    }

    /**
     * Makes the cell's columns wide enough for its longest text line; never narrower.
     */
    default void shrinkTOFitColumnWidthForCellElement(CellElement cell) {
        if (cell == null || cell.getShowValue() == null) {
            return;
        }
        Style style = cell.getStyle();
        FontMetrics fm = GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(96));
        String[] parts = Style.valueToText(cell.getShowValue(), style.getFormat()).split("\n", -1);
        int need = 0;
        for (int i = 0; i < parts.length; i++) {
            need = Math.max(need, fm.stringWidth(parts[i]));
        }
        // Padding on both sides plus 2 px is added to the widest line.
        need += style.getPaddingLeft() + style.getPaddingRight() + 2;
        int have = 0;
        for (int c = cell.getColumn(); c < cell.getColumn() + cell.getColumnSpan(); c++) {
            have += getColumnWidth(c).toPixI(96);
        }
        if (need > have) {
            int last = cell.getColumn() + cell.getColumnSpan() - 1;
            // Only the last column of the span grows, by the shortfall; the other columns keep
            // their widths.
            setColumnWidth(last, FU.valueOfPix(getColumnWidth(last).toPixI(96) + need - have, 96));
        }
    }

    /**
     * The number of columns that hold cells (the last cell's end).
     */
    int getColumnCount();

    int getRowCount();

    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    void setColumnWidth(int column, UNIT width);

    void setRowHeight(int row, UNIT height);

    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();

    /**
     * The frozen cell and other page attributes of the grid; null when none are set.
     */
    ReportPageAttrProvider getReportPageAttr();

    Iterator floatIterator();

    void addFloatElement(FloatElement floatElement);

    boolean removeFloatElement(FloatElement floatElement);

    FloatElement removeFloatElement(String name);

    void removeAllFloatElements();

    FloatElement getFloatElement(String name);

    void bringFloatElementToFront(FloatElement floatElement);

    void sendFloatElementToBack(FloatElement floatElement);

    void bringFloatElementForward(FloatElement floatElement);

    void sendFloatElementBackward(FloatElement floatElement);

    Object clone() throws CloneNotSupportedException;
}
