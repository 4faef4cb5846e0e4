package com.fr.report.poly;

/**
 * A calculated poly sheet shown page by page.
 */
public class PagePolySheet extends AbstractResPolyReport {

    private static final long serialVersionUID = 1L;

    public PagePolySheet() {
    }
}
