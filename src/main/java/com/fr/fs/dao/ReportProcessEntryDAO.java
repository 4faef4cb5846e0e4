package com.fr.fs.dao;

import com.fr.web.platform.entry.ReportProcessEntry;

/**
 * The ReportProcessEntry entries on the platform database.
 */
public class ReportProcessEntryDAO extends EntryDAO<ReportProcessEntry> {

    /**
     * The only instance, made with the class; the constructor is private.
     */
    private static final ReportProcessEntryDAO instance = new ReportProcessEntryDAO();

    public static ReportProcessEntryDAO getInstance() {
        return instance;
    }

    private ReportProcessEntryDAO() {
        super(ReportProcessEntry.class);
    }
}
