package com.fr.report.core.A;

/**
 * A job run on each row of a calculated sheet (the engine's row job).
 */
public interface RowJob {

    /**
     * Called once per result row with the row's values, column by column (null for empty cells).
     */
    void doJob(Object[] result) throws Exception;
}
