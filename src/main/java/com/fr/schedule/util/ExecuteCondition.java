package com.fr.schedule.util;

/**
 * A user class deciding whether a scheduled task runs this time (execute type 2): its class name
 * is stored with the task and it is created with its no-argument constructor.
 */
public interface ExecuteCondition {

    /**
     * True to run the task now, false to skip this run.
     */
    boolean execute();
}
