package com.fr.report.worksheet;

import com.fr.report.report.ResultECReport;
import com.fr.stable.ColumnRow;

import java.util.List;
import java.util.Map;

/**
 * A calculated sheet that can calculate again the cells that depend on one cell after its value
 * changed (write mode).
 */
public interface CalculatableResWorkSheet extends ResultECReport {

    /**
     * Gives the cell the value and calculates again the cells that depend on it; returns the cells
     * that changed.
     */
    List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameters) throws Exception;

    /**
     * The sheet executer that calculated the sheet (its calculator runs the recalculations).
     */
    com.fr.report.core.A.BoxSheetExecuter getSE();
}
