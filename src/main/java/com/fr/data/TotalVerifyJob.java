package com.fr.data;

import com.fr.script.Calculator;

/**
 * A verify job that sees every row and gives one result at the end, about the cells it names.
 */
public interface TotalVerifyJob extends VerifyJob {

    /**
     * Runs once, after every row has been seen.
     */
    void doFinish(Calculator calculator) throws Exception;

    /**
     * The cells the final result names, each written like "A1".
     */
    String[] getColumnRows();
}
