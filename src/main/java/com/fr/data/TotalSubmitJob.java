package com.fr.data;

import com.fr.script.Calculator;

/**
 * A submit job that sees every row, then finishes once after the last one.
 */
public interface TotalSubmitJob extends SubmitJob {

    /**
     * Runs once after the last row, with the calculator of the submit.
     */
    void doFinish(Calculator calculator) throws Exception;
}
