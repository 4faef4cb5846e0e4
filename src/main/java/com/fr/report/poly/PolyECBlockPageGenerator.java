package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.page.ClippedECPage;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Makes the piece of a block of cells that falls on a page: the rows and columns that start inside
 * the part of the block on the page (a row or column longer than a page still gets the page it
 * starts on).
 */
public class PolyECBlockPageGenerator extends PolyBlockPageGenerator {

    public PolyECBlockPageGenerator(ResultReport report, UnitRectangle intersect, PaperSettingProvider distiller, UNIT offsetX, UNIT offsetY, int x, int y) {
        super(report, intersect, distiller, offsetX, offsetY, x, y);
    }

    /**
     * The piece; null when no row or column of the block starts on the page.
     */
    public ClippedPageProvider generatePage(ResultECBlock block) {
        int[] cols = range(block.getColumnWidthList_DEC(), block.getColumnCount(), intersect.x.toFU(), intersect.width.toFU());
        int[] rows = range(block.getRowHeightList_DEC(), block.getRowCount(), intersect.y.toFU(), intersect.height.toFU());
        // Null when nothing starts on the page, such as a tall row that began on an earlier page.
        if (cols[1] <= 0 || rows[1] <= 0) {
            return null;
        }
        // The piece sits where its first column starts, not where the overlap starts. Offset 50
        // with a column starting 10 into the overlap gives 60.
        UNIT pieceX = offsetX.add(FU.getInstance(cols[2]));
        UNIT pieceY = offsetY.add(FU.getInstance(rows[2]));
        return new ClippedECPage(block, cols[0], rows[0], cols[1], rows[1], pieceX, pieceY, x, y);
    }

    /**
     * {first index, count, distance from from to the start of the first} of the lengths that start in [from, from + length).
     */
    private static int[] range(DynamicUnitList list, int count, long from, long length) {
        int first = -1;
        int n = 0;
        long pos = 0;
        long start = from;
        for (int i = 0; i < count; i++) {
            // Only lengths that start inside count; one that starts before from is left out even
            // when it reaches in.
            if (pos >= from && pos < from + length) {
                if (first < 0) {
                    first = i;
                    start = pos;
                }
                n++;
            }
            // Example: widths 20, 30 and 40, from 25, length 50. The starts are 0, 20 and 50, so
            // only column 2 counts, giving {2, 1, 25}.
            pos += list.get(i).toFU();
        }
        // When nothing starts inside, the result is {0, 0, 0}: start stays at from.
        return new int[]{Math.max(first, 0), n, (int) (start - from)};
    }
}
