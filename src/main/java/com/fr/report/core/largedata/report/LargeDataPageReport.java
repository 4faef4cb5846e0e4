package com.fr.report.core.largedata.report;

import com.fr.report.core.page.result.MultiFilePageReport;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * A calculated sheet of a large data set shown page by page; exports take it whole, as
 * LargeDataReport.
 */
public class LargeDataPageReport extends PageRWorkSheet implements MultiFilePageReport {

    /**
     * Adds no state; implementing MultiFilePageReport is what marks it for export.
     */
    private static final long serialVersionUID = 1L;
}
