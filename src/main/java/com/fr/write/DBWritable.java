package com.fr.write;

import com.fr.script.Calculator;

/**
 * Something written back when a report is submitted.
 */
public interface DBWritable {

    /**
     * What is done for one expanded row of the cells a job depends on.
     */
    interface Action {

        /**
         * Runs for the row of that index; maxLevel is the number of rows the cells expanded to.
         */
        void run(int index, Calculator calculator, int maxLevel) throws Exception;

        /**
         * Whether the action follows the expanded rows (true) or runs once.
         */
        boolean isDynamic();
    }
}
