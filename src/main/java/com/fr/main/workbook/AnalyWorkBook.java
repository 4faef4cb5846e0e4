package com.fr.main.workbook;

import com.fr.report.report.AnalyReport;

/**
 * A calculated book in analysis (view) mode.
 */
public interface AnalyWorkBook extends ResultWorkBook {

    /**
     * The sheet at the index as an analysis sheet. AnalyRWorkBook gives null for any other kind.
     */
    AnalyReport getAnalyReport(int index);
}
