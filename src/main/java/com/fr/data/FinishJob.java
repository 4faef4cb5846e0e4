package com.fr.data;

import com.fr.script.Calculator;

/**
 * A user job run once per row of a submit or a verify; the row's property values are in the
 * calculator's attributes.
 */
public interface FinishJob {

    /**
     * Any exception the job throws passes on to its caller.
     */
    void doJob(Calculator calculator) throws Exception;
}
