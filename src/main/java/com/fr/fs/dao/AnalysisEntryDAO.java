package com.fr.fs.dao;

import com.fr.web.platform.entry.AnalysisEntry;

/**
 * The AnalysisEntry entries on the platform database.
 */
public class AnalysisEntryDAO extends EntryDAO<AnalysisEntry> {

    /**
     * The only instance; the private constructor keeps any other from being made.
     */
    private static final AnalysisEntryDAO instance = new AnalysisEntryDAO();

    public static AnalysisEntryDAO getInstance() {
        return instance;
    }

    private AnalysisEntryDAO() {
        super(AnalysisEntry.class);
    }
}
