package com.fr.bi.fs.control.dao;

import com.fr.fs.dao.EntryDAO;
import com.fr.web.platform.entry.BIReportEntry;

/**
 * The BI report entries of the navigation tree on the platform database (the BI plate's entries).
 */
public class BIReportEntryDAO extends EntryDAO<BIReportEntry> {

    /**
     * Created with the class, so getInstance needs no locking and always returns the same object.
     */
    private static final BIReportEntryDAO instance = new BIReportEntryDAO();

    public static BIReportEntryDAO getInstance() {
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get one.
     */
    private BIReportEntryDAO() {
        super(BIReportEntry.class);
    }
}
