package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Cutting rows into pages by the content height a paper leaves.
 */
public class PaginateUtilsTest {

    /**
     * Wraps each float as an INCH, so row heights read as inches.
     */
    private static UNIT[] inches(float... v) {
        UNIT[] u = new UNIT[v.length];
        for (int i = 0; i < v.length; i++) {
            u[i] = new INCH(v[i]);
        }
        return u;
    }

    @Test
    public void rowsFillPagesWhole() {
        // ten rows of 1 inch on pages of 3.5 inches: 3 + 3 + 3 + 1
        int[] starts = PaginateUtils.splitLengths(inches(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), new INCH(3.5f));
        // The result holds each page's first row, then one more entry equal to the row count. A
        // 3.5-inch page takes three 1-inch rows, since a fourth would make 4 > 3.5; the tenth row
        // starts a last page of one.
        assertArrayEquals(new int[]{0, 3, 6, 9, 10}, starts);
    }

    @Test
    public void aRowTallerThanAPageTakesAPageAlone() {
        int[] starts = PaginateUtils.splitLengths(inches(1, 5, 1), new INCH(3f));
        // Rows 0 and 1 together make 1 + 5 > 3, so row 1 starts a page. On its own it is still
        // taller than 3, so row 2 starts the next page: 0, 1, 2, end 3.
        assertArrayEquals(new int[]{0, 1, 2, 3}, starts);
    }

    @Test
    public void noRowsGiveOneEmptyPage() {
        // With no rows there is still one page, starting and ending at 0.
        assertArrayEquals(new int[]{0, 0}, PaginateUtils.splitLengths(new UNIT[0], new INCH(3f)));
    }

    @Test
    public void contentHeightLeavesOutMarginsHeaderAndFooter() {
        final PaperSize paper = new PaperSize(new INCH(8f), new INCH(10f));
        final Margin margin = new Margin(new INCH(1f), new INCH(0.5f), new INCH(1f), new INCH(0.5f));
        PaperSettingProvider ps = new PaperSettingProvider() {
            int orientation = 0;
            public PaperSize getPaperSize() { return paper; }
            public void setPaperSize(PaperSize p) { }
            public Margin getMargin() { return margin; }
            public void setMargin(Margin m) { }
            public int getOrientation() { return orientation; }
            public void setOrientation(int o) { orientation = o; }
            // Returns itself instead of a copy; the test only reads paper, margin and orientation.
            public Object clone() { return this; }
        };
        ReportSettingsProvider rs = settings(ps, new INCH(0.5f), new INCH(0.5f));
        // Portrait: height 10 - 1 - 1 (margins) - 0.5 - 0.5 (header, footer) = 7, and width 8 -
        // 0.5 - 0.5 = 7.
        assertEquals(new INCH(7f).toFU(), PaginateUtils.getContentHeight(rs).toFU());
        assertEquals(new INCH(7f).toFU(), PaginateUtils.getContentWidth(rs).toFU());
        // landscape turns the paper
        ps.setOrientation(1);
        // The paper turns but the margins stay: height 8 - 1 - 1 - 0.5 - 0.5 = 5, width 10 - 0.5 -
        // 0.5 = 9.
        assertEquals(new INCH(5f).toFU(), PaginateUtils.getContentHeight(rs).toFU());
        assertEquals(new INCH(9f).toFU(), PaginateUtils.getContentWidth(rs).toFU());
    }

    /**
     * Only the paper setting and the header and footer heights carry test values; the other
     * getters return fixed values.
     */
    private static ReportSettingsProvider settings(final PaperSettingProvider ps, final UNIT header, final UNIT footer) {
        return new ReportSettingsProvider() {
            public PaperSettingProvider getPaperSetting() { return ps; }
            public void setPaperSetting(PaperSettingProvider p) { }
            public UNIT getHeaderHeight() { return header; }
            public UNIT getFooterHeight() { return footer; }
            public boolean isHorizontalCenterOnPage() { return false; }
            public boolean isVerticalCenterOnPage() { return false; }
            public com.fr.general.Background getBackground() { return null; }
            public boolean isPrintBackground() { return false; }
            public int getPageOrder() { return 0; }
            public void setPageOrder(int pageOrder) { }
            public int getShrinkToFitMode() { return 0; }
            public com.fr.stable.ColumnRow getWriteFrozenColumnRow() { return null; }
        };
    }

    @Test
    public void noSettingsMeanA4WithDefaultMargins() {
        UNIT h = PaginateUtils.getContentHeight(null);
        // Null settings take the default paper height less the default top and bottom margins,
        // with nothing taken off for a header or footer.
        assertEquals(new PaperSize().getHeight().subtract(new Margin().getTop()).subtract(new Margin().getBottom()).toFU(), h.toFU());
        // Null rows act like no rows: the first page starts at 0.
        assertEquals(FU.ZERO.toFU(), PaginateUtils.splitLengths(null, h)[0]);
    }
}
