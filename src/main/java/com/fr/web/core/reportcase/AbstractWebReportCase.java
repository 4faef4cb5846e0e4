package com.fr.web.core.reportcase;

/**
 * A web report case whose indexes are the sheet's rows, with the total sizes of its grid.
 */
public abstract class AbstractWebReportCase implements WebReportCase {

    /**
     * Index and sheet row are the same here; a case that shows only part of a sheet must override
     * both together.
     */
    public int getRowByIdx(int rowIndex) {
        return rowIndex;
    }

    public int getIdxByRow(int row) {
        return row;
    }

    /** The width in pixels of all columns. */
    public int getColWidth() {
        // With zero columns the width is 0.
        int w = 0;
        for (int i = 0, n = getColumnCount(); i < n; i++) {
            w += getColumnPixWidth(i);
        }
        return w;
    }

    /** The height in pixels of all rows. */
    public int getRowHeight() {
        int h = 0;
        for (int i = 0, n = getRowCount(); i < n; i++) {
            h += getRowPixHeight(i);
        }
        return h;
    }
}
