package com.fr.fs.dao;

import com.fr.web.platform.entry.ProcessEntry;

/**
 * The ProcessEntry entries on the platform database.
 */
public class ProcessEntryDAO extends EntryDAO<ProcessEntry> {

    /**
     * The only instance, made with the class; the constructor is private.
     */
    private static final ProcessEntryDAO instance = new ProcessEntryDAO();

    public static ProcessEntryDAO getInstance() {
        return instance;
    }

    private ProcessEntryDAO() {
        super(ProcessEntry.class);
    }
}
