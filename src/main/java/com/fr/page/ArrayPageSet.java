package com.fr.page;

import com.fr.report.report.ResultECReport;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a sheet held in an array. Made from a calculated sheet and a paper, it cuts the
 * sheet's grid into pages: rows into runs that fit the content height, columns into runs that fit
 * the content width (a row or column larger than a page gets a page alone), ordered down then
 * over (page order 0) or over then down (1). Page numbers count from 1.
 */
public class ArrayPageSet implements PageSetProvider {

    private ReportPageProvider[] pages;
    private final boolean cached;

    /** A set of the pages given; cached tells whether the pages stay as they are. */
    public ArrayPageSet(ReportPageProvider[] pages, boolean cached) {
        // Null pages become an empty set, with size 0.
        this.pages = pages == null ? new ReportPageProvider[0] : pages;
        this.cached = cached;
    }

    /** The pages of the sheet on the paper (the sheet's own paper when it is null). */
    public ArrayPageSet(ResultECReport report, PaperSettingProvider paperSetting) {
        // The pages are computed once, here, so the set counts as cached.
        this.pages = paginate(report, paperSetting);
        this.cached = true;
    }

    private static ReportPageProvider[] paginate(ResultECReport report, PaperSettingProvider paperSetting) {
        // a sheet without settings of its own is paged on the default paper
        ReportSettingsProvider settings = com.fr.report.core.ReportUtils.getReportSettings(report);
        if (paperSetting != null) {
            // Only the paper is replaced; header, footer, order and the rest still come from the
            // sheet.
            settings = new PaperReportSettings(settings, paperSetting);
        }
        UNIT[] heights = new UNIT[report.getRowCount()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = report.getRowHeight(i);
        }
        UNIT[] widths = new UNIT[report.getColumnCount()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = report.getColumnWidth(i);
        }
        // Each starts array has one more entry than there are runs, ending at the count. E.g.
        // rowStarts {0, 2, 3} gives 2 row pages: rows 0-1 (2 rows) and row 2 (1 row).
        int[] rowStarts = PaginateUtils.splitLengths(heights, PaginateUtils.getContentHeight(settings));
        int[] columnStarts = PaginateUtils.splitLengths(widths, PaginateUtils.getContentWidth(settings));
        int rowPages = rowStarts.length - 1;
        int columnPages = columnStarts.length - 1;
        // Page order 1 means over then down. Any other value, or null settings, means down then
        // over.
        boolean overThenDown = settings != null && settings.getPageOrder() == 1;

        List<SheetPage> list = new ArrayList<SheetPage>();
        // E.g. with 2 row pages and 3 column pages, down then over gives (r0,c0), (r1,c0),
        // (r0,c1)..., and over then down gives (r0,c0), (r0,c1), (r0,c2), (r1,c0)...
        int outer = overThenDown ? rowPages : columnPages;
        int inner = overThenDown ? columnPages : rowPages;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                int rp = overThenDown ? o : i;
                int cp = overThenDown ? i : o;
                // The arguments are start column, start row, column count, row count, column page
                // index and row page index.
                list.add(new SheetPage(report, settings, columnStarts[cp], rowStarts[rp],
                        columnStarts[cp + 1] - columnStarts[cp], rowStarts[rp + 1] - rowStarts[rp], cp, rp));
            }
        }
        ReportPageProvider[] result = list.toArray(new ReportPageProvider[list.size()]);
        for (int i = 0; i < result.length; i++) {
            // Numbered from 1 only after all pages exist, since the total is known only then.
            result[i].setCurrentPageNumber(i + 1);
            result[i].setTotalPages(result.length);
        }
        return result;
    }

    /** The page at the index (from 0); null past the end. */
    public ReportPageProvider getPage(int pageNumber) {
        // The index counts from 0, while the page numbers set on the pages count from 1.
        return pageNumber < 0 || pageNumber >= pages.length ? null : pages[pageNumber];
    }

    public int size() {
        return pages.length;
    }

    public boolean isSizePredictable() {
        // The size is known up front, because every page is built when the set is made.
        return true;
    }

    public boolean isPageCached() {
        return cached;
    }

    public PageSetProvider traverse4Export() {
        // All pages are already in memory, so export walks this same set.
        return this;
    }

    public void release() {
        // After release, size is 0 and getPage gives null for any index.
        pages = new ReportPageProvider[0];
    }

    /**
     * A sheet's settings with another paper: the paper a sheet is printed or previewed on.
     */
    private static class PaperReportSettings implements ReportSettingsProvider {

        private final ReportSettingsProvider settings;
        private PaperSettingProvider paper;

        PaperReportSettings(ReportSettingsProvider settings, PaperSettingProvider paper) {
            this.settings = settings;
            this.paper = paper;
        }

        public PaperSettingProvider getPaperSetting() {
            return paper;
        }

        /**
         * Changes only this wrapper's paper, not the sheet's own.
         */
        public void setPaperSetting(PaperSettingProvider paperSetting) {
            this.paper = paperSetting;
        }

        public UNIT getHeaderHeight() {
            // Null settings give zero header and footer, no centering, no background, page order 0
            // and shrink mode 0.
            return settings == null ? com.fr.stable.unit.FU.ZERO : settings.getHeaderHeight();
        }

        public UNIT getFooterHeight() {
            return settings == null ? com.fr.stable.unit.FU.ZERO : settings.getFooterHeight();
        }

        public boolean isHorizontalCenterOnPage() {
            return settings != null && settings.isHorizontalCenterOnPage();
        }

        public boolean isVerticalCenterOnPage() {
            return settings != null && settings.isVerticalCenterOnPage();
        }

        public com.fr.general.Background getBackground() {
            return settings == null ? null : settings.getBackground();
        }

        public boolean isPrintBackground() {
            return settings != null && settings.isPrintBackground();
        }

        public int getPageOrder() {
            return settings == null ? 0 : settings.getPageOrder();
        }

        public void setPageOrder(int pageOrder) {
            // Writes through to the wrapped sheet settings, so it changes the sheet's own order.
            // It is ignored when there are none.
            if (settings != null) {
                settings.setPageOrder(pageOrder);
            }
        }

        public int getShrinkToFitMode() {
            return settings == null ? 0 : settings.getShrinkToFitMode();
        }

        public com.fr.stable.ColumnRow getWriteFrozenColumnRow() {
            return settings == null ? null : settings.getWriteFrozenColumnRow();
        }
    }
}
