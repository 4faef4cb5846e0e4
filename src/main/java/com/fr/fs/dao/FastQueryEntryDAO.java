package com.fr.fs.dao;

import com.fr.web.platform.entry.FastQueryEntry;

/**
 * The FastQueryEntry entries on the platform database.
 */
public class FastQueryEntryDAO extends EntryDAO<FastQueryEntry> {

    /**
     * The only instance, made with the class; the constructor is private.
     */
    private static final FastQueryEntryDAO instance = new FastQueryEntryDAO();

    public static FastQueryEntryDAO getInstance() {
        return instance;
    }

    private FastQueryEntryDAO() {
        super(FastQueryEntry.class);
    }
}
