/*
 * Caches the folder tree of platform entries in memory as a root folder node plus a map keyed by
 * entry type and ID. The map holds a folder tree node for type 0 and the entry object itself for
 * other types. initCacheTree loads folders, reportlet, file, URL, plate-provided and
 * report-process entries from their DAOs when the map is empty, attaching each to its parent
 * folder node. cache and removeCache keep map and tree in step as entries change. getCacheEntry
 * hands out clones, and an environment-change listener empties the cache so the next initCacheTree
 * reloads it.
 */
package com.fr.fs.cache;

import com.fr.fs.PlateFactory;
import com.fr.fs.dao.EntryDAO;
import com.fr.fs.dao.FileEntryDAO;
import com.fr.fs.dao.FolderEntryDAO;
import com.fr.fs.dao.ReportProcessEntryDAO;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.dao.URLEntryDAO;
import com.fr.fs.schedule.entry.FolderEntry;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.stable.EnvChangedListener;
import com.fr.web.platform.entry.BaseEntry;
import com.fr.web.platform.entry.Entry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 入口缓存，广泛意义上的入口包含目录&普通入口。返回给程序的入口都是经过克隆的对象。
 */
public class EntryCache {
    /**
     * 根目录ID
     */
    public static final long ROOT_FOLDER_ID = -1;
    /**
     * DAO handles taken once at class load and reused by every load.
     */
    private static FolderEntryDAO folderDao = FolderEntryDAO.getInstance();
    private static ReportletEntryDAO reportletDao = ReportletEntryDAO.getInstance();
    private static FileEntryDAO fileDao = FileEntryDAO.getInstance();
    private static URLEntryDAO urlDao = URLEntryDAO.getInstance();
    private static ReportProcessEntryDAO ReportProcessEntryDao = ReportProcessEntryDAO.getInstance();

    static {
        // Registered once at class load. On every environment change the root node is rebuilt and
        // the map cleared, and nothing is reloaded until initCacheTree is called again.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                clearEntryCache();
            }
        });
    }

    //Root 目录TreeNode
    private static EntryTreeFolderNode root;
    static {
        // The root is a folder built in memory with ID -1 and parent -2; it is put into the map at
        // the start of each load.
        FolderEntry rootEntry = new FolderEntry(Inter.getLocText("Directory_Management"), "This is the root.");
        rootEntry.setId(ROOT_FOLDER_ID);
        rootEntry.setParentId(ROOT_FOLDER_ID - 1);//-2
        root = new EntryTreeFolderNode(rootEntry);
    }

    //the Map which records all cache: <EntryTypeAndID, EntryTreeFolderNode or Entry>
    private final static Map<EntryTypeAndID, Object> LISTMAP = new Hashtable<EntryTypeAndID, Object>(128);
    /**
     * Equals -100. It is the parent ID reported for negative IDs and for anything not cached,
     * distinct from the root's own -1 and its recorded parent -2.
     */
    private static final long ROOT_PARENTFOLDER_ID = ROOT_FOLDER_ID - 99;

    /**
     * 初始化缓存树.
     * @throws Exception 如果生成缓存树失败
     */
    synchronized public static void initCacheTree() throws Exception {
        // Both the method lock and the map lock are held, and a non-empty map means loaded. The
        // root goes in first so folders whose parent ID is -1 attach to it.
        synchronized (LISTMAP) {
            if (!LISTMAP.isEmpty()) {
                return;
            }
            try {
                LISTMAP.put(EntryTypeAndID.getInstance(0, ROOT_FOLDER_ID), root);
                List folders = (List)folderDao.findAll();
                List reportlets = (List)reportletDao.findAll();
                List files = (List)fileDao.findAll();
                List urls = (List)urlDao.findAll();
                List rptopts = ReportProcessEntryDao.findAll();
                List<Entry> notFoundNodeForEntrys = new ArrayList<Entry>();
                // Other entry kinds are loaded only when the folder list is non-null; otherwise
                // the cache holds just the root.
                if (folders != null) {
                    // All folder nodes are created in a first pass and linked in a second, so a
                    // child listed before its parent still finds it.
                    int ii = 0, size = folders.size();
                    for (; ii < size; ii++) {
                        FolderEntry folderEntry = (FolderEntry)folders.get(ii);
                        LISTMAP.put(EntryTypeAndID.getInstance(0, folderEntry.getId()),
                            new EntryTreeFolderNode(folderEntry));
                    }
                    int jj = 0, folderSize = folders.size();
                    for (; jj < folderSize; jj++) {
                        FolderEntry folderEntry = (FolderEntry)folders.get(jj);
                        EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(
                            0, folderEntry.getParentId()));
                        if (cachedParentFolder != null) {
                            cachedParentFolder.addFolder(folderEntry.getId(),
                                (EntryTreeFolderNode)LISTMAP.get(EntryTypeAndID.getInstance(0,
                                    folderEntry.getId())));
                        } else {
                            //Folder 没有相应的parentFolder
                            notFoundNodeForEntrys.add(folderEntry);
                        }
                    }
                    //Reportlet Entry
                    addEntry(reportlets, notFoundNodeForEntrys);
                    //File Entry
                    addEntry(files, notFoundNodeForEntrys);
                    //URL Entry
                    addEntry(urls, notFoundNodeForEntrys);
                    //By Plate
                    addEntryByPlate(notFoundNodeForEntrys);
                    //ReportProcess Entry
                    addEntry(rptopts, notFoundNodeForEntrys);
                }
            } catch (Exception ex) {
                // Any failure empties the map, root included, so the next call retries the whole
                // load rather than using a partial tree.
                LISTMAP.clear();
                throw ex;
            }

        }
    }

    /**
     * 重新初始化
     * @throws Exception 初始化异常
     */
    public static void reInit() throws Exception {
        synchronized (EntryCache.class) {
            // Runs under the class lock, which initCacheTree also takes as a synchronized static
            // method, so no other load can run between the clear and the reload.
            clearEntryCache();
            initCacheTree();
        }
    }

    /**
     * 清空入口缓存
     */
    private static void clearEntryCache() {
        synchronized (LISTMAP) {
            // Replaces the root node rather than emptying it, so references taken earlier from
            // getRootNode keep pointing at the old tree.
            FolderEntry rootEntry = new FolderEntry(Inter.getLocText(new String[] {"Management", "Directory" }), "This is the root.");
            rootEntry.setId(ROOT_FOLDER_ID);
            rootEntry.setParentId(ROOT_FOLDER_ID - 1);//-2
            root = new EntryTreeFolderNode(rootEntry);
            LISTMAP.clear();
        }
    }

    /**
     * 初始化各模块对应的缓存树
     * @param notFoundNodeForEntrys 找不到父目录的入口
     * @throws Exception 初始化异常
     */
    private static void addEntryByPlate(List<Entry> notFoundNodeForEntrys) throws Exception {
        Iterator plateNames = PlateFactory.plateNameIterator();
        while (plateNames.hasNext()) {
            // Each plate contributes its own entry DAOs, and their entries are attached like the
            // built-in kinds.
            List entryDaos = PlateFactory.getPlateWithPlateName((String)plateNames.next()).getEntryDaoAccess();
            if (entryDaos != null) {
                for (int ii = 0, size = entryDaos.size(); ii < size; ii++) {
                    addEntry(
                        ((EntryDAO)entryDaos.get(ii)).findAll(),
                        notFoundNodeForEntrys);
                }
            }
        }
    }

    /**
     * 初始化各模块对应的缓存树，简单点说，把每一个从数据库中读出的Entry加到LISTMAP中
     * @param Entrys Entrys
     * @param notFoundNodeForEntrys 找不到父目录的入口
     */
    private static void addEntry(List<?> Entrys, List<Entry> notFoundNodeForEntrys) {
        if (Entrys != null) {
            for (int ii = 0, size = Entrys.size(); ii < size; ii++) {
                Entry entry = (Entry)Entrys.get(ii);
                EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP
                    .get(EntryTypeAndID.getInstance(0, entry.getParentId()));
                // Only entries whose parent folder is already cached are put into the map. The
                // rest go to notFoundNodeForEntrys and cannot be found by getCacheEntry.
                if (cachedParentFolder != null) {
                    cachedParentFolder.addNode(entry);
                    LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
                } else {
                    notFoundNodeForEntrys.add(entry); //parent folder not cached
                }
            }
        }
    }


    /**
     * 返回默认的根节点(顶级的目录).
     * @return 返回默认的根节点(顶级的目录)
     */
    public static EntryTreeFolderNode getRootNode() {
        return root;
    }

    /**
     *  获得一个目录树节点
     * @param folderID  目录ID
     * @return EntryTreeFolderNode 目录树
     */
    public static EntryTreeFolderNode getFolderTreeNode(long folderID) {
        // IDs below -1 are never folders; -1 yields the root once loaded.
        if (folderID < ROOT_FOLDER_ID) {
            return null;
        }
        return (EntryTreeFolderNode)LISTMAP
            .get(EntryTypeAndID.getInstance(0, folderID));
    }

    /**
     * 获得父目录ID
     * @param Type Entry类型
     * @param ID  目录ID
     * @return long 父目录
     */
    public static long getParentFolderID(int Type, long ID) {
        // Negative IDs, the root's included, and uncached items all report -100.
        if (ID < 0) {
            return ROOT_PARENTFOLDER_ID;
        }
        Object entry = LISTMAP.get(EntryTypeAndID.getInstance(Type, ID));
        if (entry == null) {
            return ROOT_PARENTFOLDER_ID;
        }
        // Folders keep their parent ID in the tree node, other entries on the entry itself.
        if (Type == 0) {
            return ((EntryTreeFolderNode)entry).getFolderParentID();
        }
        return ((Entry)entry).getParentId();
    }

    /**
     * 获取克隆的的Entry
     * 
     * @param EntryType The Entry's Type
     * @param ID The Entry's ID
     * @return The Entry.根据类型及ID进行精确的查找，如果在缓存中找到，则返回的是该Entry的一个克隆，如果没有找到，返回null.
     */
    public static Entry getCacheEntry(int EntryType, long ID) {
        if (ID < ROOT_FOLDER_ID) {
            return null;
        }
        if (EntryType == 0) {
            EntryTreeFolderNode node = ((EntryTreeFolderNode)LISTMAP
                .get(EntryTypeAndID.getInstance(EntryType, ID)));
            // Both branches return copies, so callers changing the result do not alter the cache.
            return node != null ? node.getLClonedFolderEntry() : null;
        } else {
            try {
                BaseEntry cacheEntry = (BaseEntry)LISTMAP
                    .get(EntryTypeAndID.getInstance(EntryType, ID));
                return cacheEntry == null ? null : (Entry)cacheEntry.clone();
            } catch (CloneNotSupportedException cloneNotSupportedException) {
                // A cached entry that refuses cloning is reported as an unchecked exception.
                throw new RuntimeException(cloneNotSupportedException);
            }
        }
    }

    /**
     * 更新缓存Entry目录（修改）
     * @param entry  Entry
     * @return 是否缓存成功
     */
    public synchronized static boolean cache(Entry entry) {
        // Negative IDs, including the root's -1, are refused with false.
        if (entry != null && entry.getId() >= 0) {
            if (entry instanceof FolderEntry) {// Folder Type
                EntryTreeFolderNode node = (EntryTreeFolderNode)LISTMAP
                    .get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                // A new folder is cached only if its parent folder is; otherwise the method
                // returns false and nothing changes.
                if (node == null) {//New
                    EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP
                        .get(EntryTypeAndID.getInstance(0, entry.getParentId()));
                    if (cachedParentFolder != null) {
                        EntryTreeFolderNode newFolderNode = new EntryTreeFolderNode((FolderEntry)entry);
                        cachedParentFolder.addFolder(entry.getId(), newFolderNode);
                        LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), newFolderNode);
                        return true;
                    } else {
                        return false;
                    }
                } else {//Modify
                    // Moving a folder under another parent is rejected with an exception; only its
                    // other data may change.
                    if (node.getFolderParentID() == entry.getParentId()) {
                        node.setFolder((FolderEntry)entry);
                        return true;
                    } else {//Can not modify parent id
                        throw new RuntimeException("Can not update parent-folder!");
                    }
                }

            } else {//ReportEntry Type
                Entry cacheEntry = (Entry)LISTMAP
                    .get(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                if (cacheEntry == null) { //New
                    EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP
                        .get(EntryTypeAndID.getInstance(0, entry.getParentId()));
                    if (cachedParentFolder != null) {
                        cachedParentFolder.addNode(entry);
                        // For a new entry, the tree and the map are both updated only when the
                        // parent folder is cached.
                        LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
                        return true;
                    } else {
                        return false;
                    }
                } else {// Modify
                    // The old entry object is removed from the parent before the new one is added,
                    // so the folder keeps one node per entry. If the parent is no longer cached,
                    // the entry is dropped from the map and false is returned.
                    if (cacheEntry.getParentId() == entry.getParentId()) {
                        EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP
                            .get(EntryTypeAndID.getInstance(0, entry.getParentId()));
                        if (cachedParentFolder != null) {
                            cachedParentFolder.removeNode(cacheEntry);
                            cachedParentFolder.addNode(entry);
                            LISTMAP.put(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()), entry);
                            return true;
                        } else {
                            LISTMAP.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                            return false;
                        }

                    } else {
                        throw new RuntimeException("Can not update parent-folder!");
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * 删除指定的节点
     * @param entryType entryType
     * @param id id
     */
    public synchronized static void removeCache(int entryType, long id) {
        // Negative IDs, the root's included, are ignored.
        if (id < 0) {
            return;
        }
        if (entryType == 0) {//Remove All Entry.
            EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP.remove(EntryTypeAndID
                .getInstance(entryType, id));
            if (folderNode != null) {
                // Every entry the removed folder node returns from removeAll is also dropped from
                // the map by type and ID, before the node is unlinked from its parent.
                List removedNodes = folderNode.removeAll();
                for (int ii = 0, size = removedNodes.size(); ii < size; ii++) {
                    Entry entry = (Entry)removedNodes.get(ii);
                    LISTMAP.remove(EntryTypeAndID.getInstance(entry.getEntryType(), entry.getId()));
                }

                EntryTreeFolderNode cachedParentFolder = (EntryTreeFolderNode)LISTMAP
                    .get(EntryTypeAndID.getInstance(0, folderNode
                        .getFolderParentID()));
                if (cachedParentFolder != null) {
                    cachedParentFolder.removeFolderNode(id);
                }
            }
        } else {
            Entry entry = (Entry)LISTMAP.remove(EntryTypeAndID.getInstance(entryType, id));
            if (entry != null) {
                EntryTreeFolderNode folderNode = (EntryTreeFolderNode)LISTMAP
                    .get(EntryTypeAndID.getInstance(0, entry.getParentId()));
                if (folderNode != null) {
                    folderNode.removeNode(entry);
                }
            }
        }
    }

}
