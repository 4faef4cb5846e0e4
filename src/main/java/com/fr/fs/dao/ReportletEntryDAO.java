package com.fr.fs.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

/**
 * The ReportletEntry entries on the platform database.
 */
public class ReportletEntryDAO extends EntryDAO<ReportletEntry> {

    private static final ReportletEntryDAO instance = new ReportletEntryDAO();

    public static ReportletEntryDAO getInstance() {
        return instance;
    }

    private ReportletEntryDAO() {
        super(ReportletEntry.class);
    }

    /**
     * Every reportlet entry.
     */
    public List getReports() throws Exception {
        // The same list as findAll: every reportlet row, unfiltered.
        return findAll();
    }
}
