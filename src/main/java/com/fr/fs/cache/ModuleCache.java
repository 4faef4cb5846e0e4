/*
 * Keeps an in-memory tree of modules loaded from ModuleDAO, plus a Hashtable from module id to
 * tree node so any node can be found without walking the tree. The static initializer creates a
 * synthetic root with id -1. initCacheTree fills listMap and links each node under the node whose
 * id equals its parentId. reInit and the environment-change listener discard both and start over.
 * Lookups and JSON builders read through listMap or the root, while cache and removeCache edit the
 * map and the tree together, and the methods that walk or rebuild the whole map lock listMap
 * itself.
 */
package com.fr.fs.cache;

import com.fr.fs.FSRegisterForBI;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.dao.ModuleDAO;
import com.fr.fs.web.service.PlatformEntryService;
import com.fr.general.GeneralContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Module Cache Tree.
 */
public class ModuleCache {
    private static ModuleDAO mDao = ModuleDAO.getInstance();
    /**
     * Replaced, not emptied, by clearModuleCache, so anything still holding the previous node
     * keeps the previous tree.
     */
    private static ModuleTreeNode root;
    /**
     * Maps Long module id to ModuleTreeNode for every cached module, including the root under -1
     * and nodes whose parent was never found; an empty map means the tree has not been built yet.
     */
    private static Map listMap = new Hashtable(128);

    static {
        // Only the root exists at this point; listMap stays empty until initCacheTree runs.
        clearModuleCache();
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {

            public void envChanged() {
                clearModuleCache();
                // Both are reset, so initCacheTree's isEmpty check lets the next call rebuild for
                // the new environment.
                listMap.clear();
            }
        });
    }

    public static void clearModuleCache() {
        // Modules whose parentId is -1 get attached to this root by initCacheTree, while -2
        // matches no cached node, so the root itself is never attached anywhere.
        Module rootModule = new Module(-1L);
        rootModule.setName("root");
        rootModule.setParentId(-2L); // Out from default rootId.
        root = new ModuleTreeNode(rootModule);
    }

    /**
     * Builds the tree only when listMap is empty, so repeated calls do nothing until something
     * clears the map.
     */
    public static synchronized void initCacheTree()
            throws Exception {
        synchronized (listMap) {
            if (listMap.isEmpty()) {
                // catch any exception, and clear the cache if exception occurs.
                try {
                    // The root goes in first so modules with parentId -1 find it in the linking
                    // pass below.
                    listMap.put(new Long(-1L), root);
                    List list = mDao.findAll();
                    int listSize = list.size();
                    for (int i = 0; i < listSize; i++) {
                        Module module = (Module) list.get(i);
                        if (ignoreModule(module)) {
                            continue;
                        }
                        // Every kept module gets a node before any linking happens, so the parent
                        // lookup does not depend on the order the DAO returns rows in.
                        listMap.put(new Long(module.getId()), new ModuleTreeNode(
                                module));
                    }

                    ModuleTreeNode mi;
                    ModuleTreeNode parentMI;
                    Iterator iter = listMap.entrySet().iterator();

                    List dismodule = new ArrayList();

                    // Second pass hangs each node under its parent's child map. A node whose
                    // parent is absent (the root, or a module whose parent was ignored or not
                    // returned) stays in listMap but cannot be reached from the root, so
                    // getNodeInfo and getModule still find it while the tree builders skip it.
                    while (iter.hasNext()) {
                        mi = (ModuleTreeNode) ((Map.Entry) iter.next()).getValue();
                        parentMI = (ModuleTreeNode) listMap.get(new Long(mi.getModule().getParentId()));
                        if (parentMI != null) {
                            parentMI.addNode(mi.getModule().getId(), mi);
                        } else {
                            dismodule.add(mi.getModule());
                        }
                    }


                } catch (Exception ex) {
                    // Emptying the map on failure makes the cache look unbuilt again, so the next
                    // initCacheTree call runs the build again.
                    listMap.clear();
                    throw ex;
                }
            }
        }
    }

    /**
     * Modules with parentId 0 are always dropped. Otherwise all are kept when
     * FSRegisterForBI.isSupportFS() is true; if not, a module is kept only if its id as a decimal
     * string is in PlatformEntryService.supportModules(), e.g. id 12 is kept only when that
     * collection contains "12".
     */
    private static boolean ignoreModule(Module module) {
        if (module.getParentId() == 0L) {
            return true;
        }

        if (FSRegisterForBI.isSupportFS()) {
            return false;
        }

        return !PlatformEntryService.supportModules().contains(String.valueOf(module.getId()));

    }

    /**
     * Forces a rebuild: a fresh root first, then an empty listMap so initCacheTree's isEmpty check
     * passes; without the clear, initCacheTree would return at once and leave the new root with no
     * children.
     */
    public static synchronized void reInit()
            throws Exception {
        synchronized (listMap) {
            clearModuleCache();
            listMap.clear(); // clear cache before reInit.
            initCacheTree();
        }
    }

    /**
     * ask root menu.
     *
     * @param userid The login user id.
     * @return it's able to access.
     * @throws Exception If cannot connect to database.
     */
    public static JSONArray getModuleRootShowInfo(long userid)
            throws Exception {
        // Returns only the root's direct children that the user may see, each without its subtree;
        // the filtering is in ModuleTreeNode.createShowModuleConfig.
        return root.createShowModuleConfig(userid);
    }

    /**
     * ask all module menu info.
     *
     * @return the config.
     * @throws JSONException .
     */
    public static JSONArray getRootNodeInfo()
            throws JSONException {
        // Full subtree JSON of every top-level module, with no privilege filtering.
        return root.createAllChildrenJSONConfig();
    }

    /**
     * ask selected menu.
     *
     * @param currentMid The parent module id.
     * @param userid     The login user id.
     * @return The json.
     * @throws Exception If cannot connect to database.
     */
    public static JSONObject getNodeInfo(long currentMid, long userid)
            throws Exception {
        // Any cached id works here, including -1 for the root and nodes not attached to the tree;
        // an unknown id gives null.
        ModuleTreeNode mIfo = (ModuleTreeNode) listMap.get(new Long(currentMid));

        if (mIfo != null) {
            return mIfo.createShowJSONConfig(userid);
        }

        return null;
    }

    // /////////////////////////////////////////////////////////////////
    // Following for AuthorizedModules
    // /////////////////////////////////////////////////////////////////

    /**
     * get Authorized Module configure information.
     *
     * @param privilegeSet The privilege set.
     * @throws JSONException
     */
    public static JSONArray getAuthorizedModuleItemsFromPrivilegeSet(Set privilegeSet) throws JSONException {
        synchronized(listMap) {
            // Snapshot of all nodes, the root included, sorted ascending by sortindex; Arrays.sort
            // on objects is stable, so ties keep the Hashtable's iteration order.
            Object[] modules = listMap.values().toArray();
            Arrays.sort(modules);
            ModuleTreeNode mi;
            JSONArray moduleJArr = new JSONArray();

            boolean needHobby = false;
            ModuleTreeNode hobby = null;

            int modulesSize = modules.length;
            for (int i = 0; i < modulesSize; i++) {
                mi = (ModuleTreeNode) modules[i];
                // Each privilege whose module id matches adds the node's full subtree JSON, so two
                // privileges for the same module give two entries.
                for (Iterator iter = privilegeSet.iterator(); iter.hasNext();) {
                    RoleModulePrivilege role = (RoleModulePrivilege) iter.next();
                    if (role.getModuleid() == mi.getModule().getId()) {
                        // module 18 is appended after all others.
                        if (mi.getModule().getId() == 18L) {
                            needHobby = true;
                            hobby = mi;
                        } else {
                            JSONObject nodeObj = mi.createJSONConfig();
                            nodeObj.put("view", 0);
                            nodeObj.put("design", 0);
                            moduleJArr.put(nodeObj);
                        }

                    }
                }
            }

            // hobby is only set together with needHobby; the entry for module 18 is written once
            // even if several privileges matched it.
            if (needHobby && (hobby != null)) {
                JSONObject nodeObj = hobby.createJSONConfig();
                nodeObj.put("view", 0);
                nodeObj.put("design", 0);
                moduleJArr.put(nodeObj);
            }
            return moduleJArr;

        }
    }

    /**
     * 取得所有模块
     *
     * @return 所有的模块
     */
    public static List getAllModules(boolean newCopy) {
        // The result includes the root module once the tree is built, in Hashtable iteration
        // order. With newCopy each Module is cloned instead of handing out the cached object, and
        // a module whose clone throws is left out, so the list can be shorter than listMap.
        synchronized (listMap) {
            ModuleTreeNode mti;
            Iterator miIter = listMap.entrySet().iterator();
            List list = new ArrayList(listMap.size());
            while (miIter.hasNext()) {
                mti = (ModuleTreeNode) ((Map.Entry) miIter.next()).getValue();
                if (newCopy) {
                    try {
                        list.add(mti.getModule().clone());
                    } catch (CloneNotSupportedException e) {
                        // modules that cannot be cloned are skipped
                    }
                } else {
                    list.add(mti.getModule());
                }
            }
            return list;
        }
    }

    /**
     * 返回模块
     *
     * @param id 模块的id
     * @return 取得克隆
     */
    public static Module getModule(long id) {
        // Reads without the listMap lock, relying on Hashtable.get being synchronized; returns a
        // clone, or null if the id is not cached or cloning fails.
        ModuleTreeNode mi = (ModuleTreeNode) listMap.get(new Long(id));
        if (mi != null) {
            try {
                return (Module) mi.getModule().clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * 缓存
     *
     * @param module 模块
     */
    public static synchronized void cache(Module module) {
        // Null and already-cached modules are ignored, so an existing entry is never replaced
        // here.
        if ((module == null) || listMap.containsKey(new Long(module.getId()))) {
            return;
        }
        ModuleTreeNode parentMI = (ModuleTreeNode) listMap.get(new Long(module
                .getParentId()));
        // A module whose parent is not cached is dropped silently, e.g. parentId 7 with no node 7
        // leaves the cache unchanged, so parents must be cached first.
        if (parentMI != null) {

            ModuleTreeNode mi = new ModuleTreeNode(module);
            listMap.put(new Long(module.getId()), mi);
            parentMI.addNode(module.getId(), mi);
        }
    }

    public static synchronized void removeCache(long id) {
        // Negative ids, the root's -1 among them, are never removed.
        if (id < 0) {
            return;
        }
        ModuleTreeNode mi = (ModuleTreeNode) listMap.get(new Long(id));
        if (mi == null) {
            return;
        }
        // Descendants are removed depth first, then the node leaves listMap and its parent's
        // child map.
        Long[] childIDs = mi.getNodeIDs();
        // childIDs is a copied array, so the recursive calls can remove entries from this node's
        // child map while the loop runs.
        if (childIDs != null) {
            for (int i = 0; i < childIDs.length; i++) {
                removeCache(childIDs[i].longValue());
            }
        }
        listMap.remove(new Long(id));
        // The parent is found through the removed node's parentId; nothing happens if that parent
        // is not cached.
        ModuleTreeNode parentMI = (ModuleTreeNode) listMap.get(new Long(mi.getModule().getParentId()));
        if (parentMI != null) {
            parentMI.removeNode(id);
        }
    }
}
