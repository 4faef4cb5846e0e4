package com.fr.fs.dao;

import com.fr.fs.schedule.entry.FolderEntry;

/**
 * The FolderEntry entries on the platform database.
 */
public class FolderEntryDAO extends EntryDAO<FolderEntry> {

    /**
     * The only instance; no other can be made.
     */
    private static final FolderEntryDAO instance = new FolderEntryDAO();

    public static FolderEntryDAO getInstance() {
        return instance;
    }

    private FolderEntryDAO() {
        super(FolderEntry.class);
    }
}
