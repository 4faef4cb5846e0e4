package com.fr.page;

import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * Cutting a sheet into pages: the content box a paper leaves and the rows (or columns) that fit it.
 */
public class PaginateUtils {

    private PaginateUtils() {
    }

    /** The paper's size turned by its orientation: {width, height}. */
    public static UNIT[] getPaperSize(PaperSettingProvider ps) {
        PaperSize size = ps == null || ps.getPaperSize() == null ? new PaperSize() : ps.getPaperSize();
        // Only orientation 1 turns the paper. A 210 x 297 paper then gives {297, 210}.
        boolean landscape = ps != null && ps.getOrientation() == 1;
        return landscape ? new UNIT[]{size.getHeight(), size.getWidth()} : new UNIT[]{size.getWidth(), size.getHeight()};
    }

    /** The paper's margins (the default margins when it has none). */
    public static Margin getMargin(PaperSettingProvider ps) {
        return ps == null || ps.getMargin() == null ? new Margin() : ps.getMargin();
    }

    /** The width left for content: the paper's width less the left and right margins. */
    public static UNIT getContentWidth(ReportSettingsProvider rs) {
        PaperSettingProvider ps = rs == null ? null : rs.getPaperSetting();
        Margin m = getMargin(ps);
        // Missing margins count as zero.
        return getPaperSize(ps)[0].subtract(len(m.getLeft())).subtract(len(m.getRight()));
    }

    /** The height left for content: the paper's height less the margins, header and footer. */
    public static UNIT getContentHeight(ReportSettingsProvider rs) {
        PaperSettingProvider ps = rs == null ? null : rs.getPaperSetting();
        Margin m = getMargin(ps);
        UNIT h = getPaperSize(ps)[1].subtract(len(m.getTop())).subtract(len(m.getBottom()));
        // Header and footer come off only when there are settings.
        if (rs != null) {
            h = h.subtract(len(rs.getHeaderHeight())).subtract(len(rs.getFooterHeight()));
        }
        return h;
    }

    private static UNIT len(UNIT u) {
        return u == null ? FU.ZERO : u;
    }

    /**
     * Cuts a run of lengths (row heights, column widths) into pages of the available length:
     * each page takes the lengths that fit whole; a length longer than a page takes a page alone.
     * Gives the first index of each page followed by the number of lengths, so page p (from 1)
     * holds the indexes from result[p - 1] to result[p] (excluded). No lengths give one empty page.
     */
    public static int[] splitLengths(UNIT[] lengths, UNIT available) {
        int n = lengths == null ? 0 : lengths.length;
        long avail = available == null ? 0 : available.toFU();
        // There is at most one page a length, plus the leading 0 and the closing n.
        int[] starts = new int[n + 2];
        int pages = 0;
        starts[0] = 0;
        long used = 0;
        for (int i = 0; i < n; i++) {
            long len = lengths[i] == null ? 0 : lengths[i].toFU();
            // A page breaks only when it already holds something, so a length longer than the page
            // still gets a page to itself.
            if (used > 0 && used + len > avail) {
                starts[++pages] = i;
                used = 0;
            }
            used += len;
        }
        // Lengths 30, 30, 50 with 60 available give {0, 2, 3}. Two pages: indexes 0 to 1, then 2.
        starts[++pages] = n;
        int[] result = new int[pages + 1];
        System.arraycopy(starts, 0, result, 0, pages + 1);
        return result;
    }
}
