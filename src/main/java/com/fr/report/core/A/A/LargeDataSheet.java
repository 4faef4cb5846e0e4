package com.fr.report.core.A.A;

import com.fr.report.core.largedata.report.LargeDataReport;

/**
 * The engine's large-data sheet (the name the exporters test for): a LargeDataReport.
 */
public class LargeDataSheet extends LargeDataReport {

    private static final long serialVersionUID = 1L;
}
