package com.fr.report.core.A.A;

import com.fr.page.PageSetProvider;
import com.fr.report.core.largedata.report.LargeDataPageReport;

/**
 * The engine's paged large-data sheet (the name the exporters test for): a LargeDataPageReport.
 */
public class LargeDataPageSheet extends LargeDataPageReport {

    private static final long serialVersionUID = 1L;

    /**
     * The page set of a paged large-data sheet: it can give the pages for export with or without
     * page breaks.
     */
    public abstract static class PageSet implements PageSetProvider {

        /**
         * The pages for export, cut into pages (isPage) or as one long page.
         */
        public abstract PageSetProvider traverse4Export(boolean isPage);
    }
}
