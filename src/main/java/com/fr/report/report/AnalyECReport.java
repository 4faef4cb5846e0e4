package com.fr.report.report;

import com.fr.report.cell.AnalyCellElement;

/**
 * A calculated grid sheet of the analysis (view) mode.
 */
public interface AnalyECReport extends AnalyReport, ResultECReport {

    /**
     * The analysis cell starting at the place; null when there is none.
     */
    AnalyCellElement getAnalyCellElement(int column, int row);
}
