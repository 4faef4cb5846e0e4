package com.fr.report.poly;

/**
 * A calculated poly sheet shown page by page.
 */
public class PagePolySheet extends AbstractResPolyReport {

    /**
     * Paging and recalculation all come from AbstractResPolyReport.
     */
    public PagePolySheet() {
    }
}
