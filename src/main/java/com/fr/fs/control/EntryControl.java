package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.cache.EntryTreeFolderNode;
import com.fr.fs.cache.UserCache;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.json.JSONArray;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The report tree: folders and the entries (reportlets, files, URLs, processes ...) in them,
 * stored on the platform database and kept in EntryCache.
 */
public class EntryControl {

    private static final EntryControl instance = new EntryControl();

    public static EntryControl getInstance() {
        return instance;
    }

    private EntryControl() {
    }

    /**
     * Called before every read. A failure is logged, and the read goes on with whatever the cache
     * holds.
     */
    private static void initCache() {
        try {
            EntryCache.initCacheTree();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * A copy of the entry of that type and id, or null.
     */
    public BaseEntry getEntry(int entryType, long id) {
        initCache();
        return (BaseEntry) EntryCache.getCacheEntry(entryType, id);
    }

    public EntryTreeFolderNode getFolderNode(long folderId) {
        initCache();
        return EntryCache.getFolderTreeNode(folderId);
    }

    public EntryTreeFolderNode getRootNode() {
        initCache();
        return EntryCache.getRootNode();
    }

    /**
     * What the user sees under the root folder.
     */
    public JSONArray getRootShowFolder(long userId) throws Exception {
        return getRootNode().createAllEntryJSONArray(userId, true);
    }

    /**
     * Saves a new entry or the changes of one; false when its folder is unknown.
     */
    public boolean saveOrUpdateEntry(BaseEntry entry) throws Exception {
        if (entry == null) {
            return false;
        }
        initCache();
        // The root folder is accepted by its id without looking up its node.
        if (entry.getParentId() != EntryCache.ROOT_FOLDER_ID && EntryCache.getFolderTreeNode(entry.getParentId()) == null) {
            return false;
        }
        DAOSession session = FSDAOManager.createSession();
        // A negative id marks an entry not stored yet.
        if (entry.getId() < 0) {
            session.save(entry);
        } else {
            session.saveOrUpdate(entry);
        }
        if (!EntryCache.cache(entry)) {
            // moved to another folder: the tree is read again
            EntryCache.reInit();
        }
        return true;
    }

    /**
     * Deletes the entry (a folder with everything in it), the roles' privileges on it and the
     * favorites pointing at it.
     */
    public boolean deleteEntry(int entryType, long id) throws Exception {
        if (id < 0) {
            return false;
        }
        initCache();
        BaseEntry entry = getEntry(entryType, id);
        if (entry == null) {
            return false;
        }
        if (entry instanceof FolderEntry) {
            EntryTreeFolderNode node = EntryCache.getFolderTreeNode(id);
            // The folder's entries and subfolders go first, each through this method, so their
            // privileges and favorites go too. Type 0 is the folder type, as in sortFolderEntry.
            Entry[] children = node == null ? new Entry[0] : node.getNodes();
            for (int i = 0; i < children.length; i++) {
                deleteEntry(children[i].getEntryType(), children[i].getId());
            }
            FolderEntry[] folders = node == null ? new FolderEntry[0] : node.getAllShowFolderNoPVCheck();
            for (int i = 0; i < folders.length; i++) {
                deleteEntry(0, folders[i].getId());
            }
        }
        DAOSession session = FSDAOManager.createSession();
        boolean deleted;
        try {
            // The row, the company and custom role privileges and the favorites keyed by (type,
            // entryid) are deleted in one transaction. closeTransaction runs even when a delete
            // throws.
            session.beginTransaction();
            deleted = session.deleteByPrimaryKey(entry.getClass(), id);
            Map byEntry = new HashMap();
            byEntry.put("type", Integer.valueOf(entryType));
            byEntry.put("entryid", Long.valueOf(id));
            session.deleteByFields(CompanyRoleEntryPrivilege.class, byEntry);
            session.deleteByFields(CustomRoleEntryPrivilege.class, byEntry);
            session.deleteByFields(FavoriteNode.class, byEntry);
            session.commit();
        } finally {
            session.closeTransaction();
        }
        // Caches are dropped after the commit; the answer reflects only the entry's own row.
        EntryCache.removeCache(entryType, id);
        CompanyRoleCache.reinitCache();
        CustomRoleCache.reInitCache();
        UserCache.removeAllCache();
        return deleted;
    }

    /**
     * Moves the entry to the position among the entries of its folder.
     */
    public void sortEntry(long id, int index, int entryType) throws Exception {
        BaseEntry entry = getEntry(entryType, id);
        EntryTreeFolderNode parent = entry == null ? null : getFolderNode(entry.getParentId());
        if (parent == null) {
            return;
        }
        List siblings = new ArrayList(Arrays.asList(parent.getNodes()));
        reorder(siblings, entry, index);
    }

    /**
     * Moves the folder to the position among the folders of its parent.
     */
    public void sortFolderEntry(long id, int index) throws Exception {
        BaseEntry folder = getEntry(0, id);
        EntryTreeFolderNode parent = folder == null ? null : getFolderNode(folder.getParentId());
        if (parent == null) {
            return;
        }
        List siblings = new ArrayList(Arrays.asList(parent.getAllShowFolderNoPVCheck()));
        reorder(siblings, folder, index);
    }

    /**
     * Gives the siblings the sort indexes 1, 2 ... in their order with the entry moved to index.
     */
    private void reorder(List siblings, BaseEntry moved, int index) throws Exception {
        // Matched by type and id, not by identity: the moved entry is a copy from getEntry, not
        // the node in the list.
        for (int i = siblings.size() - 1; i >= 0; i--) {
            Entry e = (Entry) siblings.get(i);
            if (e.getEntryType() == moved.getEntryType() && e.getId() == moved.getId()) {
                siblings.remove(i);
            }
        }
        // The index is clamped: with 3 other siblings, 10 puts the entry last (3) and -2 puts it
        // first (0).
        siblings.add(Math.max(0, Math.min(index, siblings.size())), moved);
        for (int i = 0; i < siblings.size(); i++) {
            BaseEntry e = (BaseEntry) siblings.get(i);
            // Sort indexes start at 1, and only changed ones are written. Moving A to index 1 in
            // A(1), B(2), C(3) gives B, A, C: B and A are saved, and C keeps 3.
            if (e.getSortindex() != i + 1) {
                // Other siblings are fetched again through getEntry, so the new index is set on a
                // copy and reaches the cache only through saveOrUpdateEntry.
                BaseEntry copy = e == moved ? e : getEntry(e.getEntryType(), e.getId());
                copy.setSortindex(i + 1);
                saveOrUpdateEntry(copy);
            }
        }
    }
}
