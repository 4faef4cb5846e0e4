package com.fr.fs.schedule;

import com.fr.data.dao.DAOSession;
import com.fr.schedule.dao.SearchDAOManager;
import com.fr.third.org.quartz.Scheduler;

/**
 * What the schedule module shares: the running Quartz scheduler (set by ScheduleService, cleared
 * on release) and sessions on the schedule tables.
 */
public class ScheduleContext {

    /**
     * volatile so a scheduler set by one thread is seen by jobs on others; null until set or after
     * being cleared.
     */
    private static volatile Scheduler scheduler;

    private ScheduleContext() {
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    public static void setScheduler(Scheduler s) {
        scheduler = s;
    }

    /**
     * A new session on the schedule DAO properties (the platform database); the tables are made
     * at the first call.
     */
    public static DAOSession createDAOSession() {
        // Each call gives a new session; callers don't share one.
        return SearchDAOManager.createSession();
    }
}
