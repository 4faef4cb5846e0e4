package com.fr.fs.dao;

import com.fr.web.platform.entry.FileEntry;

/**
 * The FileEntry entries on the platform database.
 */
public class FileEntryDAO extends EntryDAO<FileEntry> {

    /**
     * The only instance; no other can be made.
     */
    private static final FileEntryDAO instance = new FileEntryDAO();

    public static FileEntryDAO getInstance() {
        return instance;
    }

    private FileEntryDAO() {
        super(FileEntry.class);
    }
}
