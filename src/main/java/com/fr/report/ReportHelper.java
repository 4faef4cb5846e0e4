package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedPageProvider;
import com.fr.page.ReportPageProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Point;

/**
 * Sizes of grids and pages: row heights and column widths, where floating elements sit in the grid,
 * and the size of a page's content.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * The column widths of the grid (the grid's own list, defaults past its end).
     */
    public static DynamicUnitList getColumnWidthList(ElementCase ec) {
        return ec.getColumnWidthList_DEC();
    }

    public static DynamicUnitList getRowHeightList(ElementCase ec) {
        return ec.getRowHeightList_DEC();
    }

    /**
     * A new list of the grid's column widths, one for each of its columns.
     */
    public static DynamicUnitList createColumnWidthList(ElementCase ec) {
        // DEFAULT_COL_WIDTH is the list's default value; only indexes below getColumnCount() are
        // set from the grid.
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        for (int i = 0; i < ec.getColumnCount(); i++) {
            list.set(i, ec.getColumnWidth(i));
        }
        return list;
    }

    /**
     * A new list of the grid's row heights, one for each of its rows.
     */
    public static DynamicUnitList createRowHeightList(ElementCase ec) {
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        for (int i = 0; i < ec.getRowCount(); i++) {
            list.set(i, ec.getRowHeight(i));
        }
        return list;
    }

    /**
     * A new list of the widths of an HTML grid's columns (its pixels read at 96 dpi, the resolution
     * the web views use).
     */
    public static DynamicUnitList createColumnWidthList(WebReportCase wrc) {
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_COL_WIDTH);
        for (int i = 0; i < wrc.getColumnCount(); i++) {
            // Pixels are read at WEB_RESOLUTION, so 96 pixels make one inch.
            list.set(i, FU.valueOfPix(wrc.getColumnPixWidth(i), WEB_RESOLUTION));
        }
        return list;
    }

    /**
     * A new list of the heights of an HTML grid's rows (pixels at 96 dpi).
     */
    public static DynamicUnitList createRowHeightList(WebReportCase wrc) {
        DynamicUnitList list = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT);
        for (int i = 0; i < wrc.getRowCount(); i++) {
            list.set(i, FU.valueOfPix(wrc.getRowPixHeight(i), WEB_RESOLUTION));
        }
        return list;
    }

    /**
     * Shared by both HTML list builders; changing it rescales every HTML column and row.
     */
    private static final int WEB_RESOLUTION = 96;

    /**
     * The column and row a floating element's top left corner is in.
     */
    public static Point calculateStartColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
        // Both distances are measured from the grid's top left corner, in FU.
        return new Point(indexAt(ec.getColumnWidthList_DEC(), fe.getLeftDistance().toFU()),
                indexAt(ec.getRowHeightList_DEC(), fe.getTopDistance().toFU()));
    }

    /**
     * The column and row a floating element's bottom right corner is in (a Point), then how far the
     * corner is from that cell's left and top (UNITs).
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
        // The far corner is left plus width and top plus height.
        long right = fe.getLeftDistance().toFU() + fe.getWidth().toFU();
        long bottom = fe.getTopDistance().toFU() + fe.getHeight().toFU();
        DynamicUnitList cols = ec.getColumnWidthList_DEC();
        DynamicUnitList rows = ec.getRowHeightList_DEC();
        int col = indexAt(cols, right);
        int row = indexAt(rows, bottom);
        // The corner's offset inside its cell: the distance minus where getRangeValueFromZero(col)
        // puts that column's start. With widths 100 and 100 and right at 150, col is 1 and left is
        // 50 when that start is 100.
        UNIT left = FU.getInstance(right - cols.getRangeValueFromZero(col).toFU());
        UNIT top = FU.getInstance(bottom - rows.getRangeValueFromZero(row).toFU());
        return new Object[]{new Point(col, row), left, top};
    }

    /**
     * The index whose range [sum before, sum before + its length) holds the distance.
     */
    private static int indexAt(DynamicUnitList list, long distance) {
        // Ranges are half-open. With lengths 20, 30, 40, distance 45 gives 1 (20 ≤ 45 < 50) and
        // distance 50 gives 2. A negative distance gives 0.
        long sum = 0;
        int i = 0;
        while (true) {
            long len = list.get(i).toFU();
            // && binds tighter than ||. The second test ends the loop past the list's end when a
            // length is zero or negative, which would never move sum toward the distance.
            if (distance < sum + len || len <= 0 && i > list.size()) {
                return i;
            }
            sum += len;
            i++;
        }
    }

    /**
     * The width and height of what a page shows: the far edges of its clipped parts.
     */
    public static UNIT[] getReportPageContentSize(ReportPageProvider page) {
        // A null or empty page gives 0 by 0; null parts, offsets and sizes count as 0.
        long width = 0;
        long height = 0;
        ClippedPageProvider[] parts = page.getPages();
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (parts[i] == null) {
                continue;
            }
            long x = parts[i].getOffsetX() == null ? 0 : parts[i].getOffsetX().toFU();
            long y = parts[i].getOffsetY() == null ? 0 : parts[i].getOffsetY().toFU();
            // The furthest edge, not a sum: parts at x 0 and x 50, each 100 wide, give a width of
            // 150.
            width = Math.max(width, x + (parts[i].getActualWidth() == null ? 0 : parts[i].getActualWidth().toFU()));
            height = Math.max(height, y + (parts[i].getActualHeight() == null ? 0 : parts[i].getActualHeight().toFU()));
        }
        return new UNIT[]{FU.getInstance(width), FU.getInstance(height)};
    }
}
