package com.fr.report.worksheet;

import com.fr.report.report.PageECReport;

/**
 * A calculated grid sheet shown page by page.
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport {

    private static final long serialVersionUID = 1L;

    public PageRWorkSheet() {
    }
}
