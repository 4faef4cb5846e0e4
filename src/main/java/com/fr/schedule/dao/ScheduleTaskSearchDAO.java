package com.fr.schedule.dao;

import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.schedule.task.ScheduleTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds scheduled tasks for the schedule search and the task listing.
 */
public class ScheduleTaskSearchDAO {

    private static final ScheduleTaskSearchDAO INSTANCE = new ScheduleTaskSearchDAO();

    public static ScheduleTaskSearchDAO getInstance() {
        return INSTANCE;
    }

    private ScheduleTaskSearchDAO() {
    }

    /**
     * The tasks of a reportlet entry (the "group" of old task tables): since the group column is
     * gone, the tasks that run the entry's template.
     */
    public List findByGroupId(long reportletEntryId) {
        // When no entry has this id, the result is an empty list rather than null.
        ReportletEntry entry = (ReportletEntry) SearchDAOManager.createSession().load(ReportletEntry.class, reportletEntryId);
        if (entry == null) {
            return new ArrayList();
        }
        // Tasks are linked to an entry only through the template path, so two entries with the
        // same path get the same tasks.
        return findByReportletPath(entry.getWebletPath());
    }

    public List findByReportletPath(String path) {
        // Tasks store the path in reportletPath, while entries store it in webletPath.
        return SearchDAOManager.createSession().listByFieldValue(ScheduleTask.class, "reportletPath", path);
    }
}
