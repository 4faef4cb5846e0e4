package com.fr.schedule.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

/**
 * Finds the platform's reportlet entries for the schedule module.
 */
public class ReportletEntrySearchDAO {

    /**
     * There is one shared instance, and the private constructor keeps it the only one.
     */
    private static final ReportletEntrySearchDAO INSTANCE = new ReportletEntrySearchDAO();

    public static ReportletEntrySearchDAO getInstance() {
        return INSTANCE;
    }

    private ReportletEntrySearchDAO() {
    }

    /**
     * The entries of the template at that path (relative to reportlets/).
     */
    public List findByReportletPath(String path) throws Exception {
        // The entries are matched on the field webletPath, using a new session from
        // SearchDAOManager.
        return SearchDAOManager.createSession().listByFieldValue(ReportletEntry.class, "webletPath", path);
    }

    public ReportletEntry getById(long id) throws Exception {
        return (ReportletEntry) SearchDAOManager.createSession().load(ReportletEntry.class, id);
    }
}
