package com.fr.fs.dao;

import com.fr.web.platform.entry.URLEntry;

/**
 * The URLEntry entries on the platform database.
 */
public class URLEntryDAO extends EntryDAO<URLEntry> {

    /**
     * Made eagerly; the private constructor keeps it the only instance.
     */
    private static final URLEntryDAO instance = new URLEntryDAO();

    public static URLEntryDAO getInstance() {
        return instance;
    }

    private URLEntryDAO() {
        super(URLEntry.class);
    }
}
