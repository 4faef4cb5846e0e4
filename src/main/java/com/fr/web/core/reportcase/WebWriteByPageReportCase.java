package com.fr.web.core.reportcase;

import com.fr.page.PaginateUtils;
import com.fr.report.report.ECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;

/**
 * One page of the rows of a sheet in write mode: the sheet's rows cut into pages of the height
 * its paper leaves for content. Pages are numbered from 1; a page past the end shows the last.
 */
public class WebWriteByPageReportCase extends WebElementReportCase {

    // the first row of each page, and the row count after the last page
    private final int[] pageStarts;
    private final int page;

    public WebWriteByPageReportCase(ECReport report, Repository repo, int pageIndex) {
        super(report, repo);
        UNIT[] heights = new UNIT[report.getRowCount()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = report.getRowHeight(i);
        }
        // Example: 7 rows with 3 fitting per page give {0, 3, 6, 7}, which is three pages, the
        // last holding only row 6.
        this.pageStarts = PaginateUtils.splitLengths(heights,
                PaginateUtils.getContentHeight(report.getReportSettings()));
        int total = pageStarts.length - 1;
        // Clamps the page to 1..total; with no rows (total 0 or less) the page is still 1.
        this.page = Math.max(1, Math.min(pageIndex, Math.max(1, total)));
    }

    /** The number of pages (at least 1). */
    public int getTotalPage() {
        return Math.max(1, pageStarts.length - 1);
    }

    /** The page (from 1) that holds the cell's row. */
    public int getCellPage(ColumnRow cr) {
        if (cr == null) {
            return 1;
        }
        // A row at or past the row count falls through to the last page.
        for (int p = 1; p < pageStarts.length; p++) {
            if (cr.getRow() < pageStarts[p]) {
                return p;
            }
        }
        return getTotalPage();
    }

    private int startRow() {
        // With fewer than two entries there are no rows to page, so the page starts at 0 and holds
        // 0 rows.
        return pageStarts.length > 1 ? pageStarts[page - 1] : 0;
    }

    public int getRowCount() {
        return pageStarts.length > 1 ? pageStarts[page] - pageStarts[page - 1] : 0;
    }

    public int getRowByIdx(int rowIndex) {
        return startRow() + rowIndex;
    }

    public int getIdxByRow(int row) {
        return row - startRow();
    }
}
