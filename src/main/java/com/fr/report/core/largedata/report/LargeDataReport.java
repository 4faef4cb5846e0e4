package com.fr.report.core.largedata.report;

import com.fr.report.core.page.result.MultiFileResultReport;
import com.fr.report.worksheet.PageRWorkSheet;

/**
 * A calculated sheet of a large data set, kept as one grid without pages; exports take it whole
 * (CSV, or Excel spread over as many sheets as the rows need) instead of page by page.
 */
public class LargeDataReport extends PageRWorkSheet implements MultiFileResultReport {

    /**
     * Adds no state to PageRWorkSheet; implementing MultiFileResultReport is what makes exports
     * take it whole.
     */
    private static final long serialVersionUID = 1L;
}
