package com.fr.write;

import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;

/**
 * A report being written, as the submit jobs see it (the calculator holds it under DMLReport.class).
 */
public interface DMLReport {

    /**
     * Runs the action once for each expanded row of the related cells (next to the current cell),
     * with the calculator pointing those cells at that row; gives the number of rows it ran for,
     * or maxLevel when the cells did not expand.
     */
    int setCurrentColumnRow(ColumnRow[] relatedColumnRows, ColumnRow current, Calculator calculator,
                            DBWritable.Action action, int maxLevel) throws Exception;

    /**
     * Runs the action once for each row of the related cells that was deleted in the browser, with
     * the calculator pointing those cells at that row; gives the number of such rows.
     */
    int setDeletedColumnRow(ColumnRow[] relatedColumnRows, Calculator calculator, DBWritable.Action action) throws Exception;
}
