package com.fr.report.worksheet;

import com.fr.report.report.AnalyReport;
import com.fr.report.report.PageECReport;

/**
 * A calculated grid sheet shown page by page; the ad hoc analysis writes it whole (AnalyReport).
 */
public class PageRWorkSheet extends AbstractResECWorkSheet implements PageECReport, AnalyReport {

    private static final long serialVersionUID = 1L;

    /**
     * Adds no state of its own. Cells come from the base class, as DefaultPageCellElement.
     */
    public PageRWorkSheet() {
    }
}
