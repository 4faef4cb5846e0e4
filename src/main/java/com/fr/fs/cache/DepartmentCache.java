package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The departments by id, read from the control once and kept until reInit / clearCache.
 */
public class DepartmentCache {

    private static final Map departments = new HashMap();
    /**
     * This is kept apart from emptiness so that a source with no departments still counts as
     * loaded. It is guarded by the departments monitor.
     */
    private static boolean loaded = false;

    private DepartmentCache() {
    }

    /**
     * Reads the departments unless they are read already.
     */
    public static void initCacheTree() throws Exception {
        synchronized (departments) {
            if (loaded) {
                return;
            }
            List list = FSConfig.getInstance().getControl().getDepartmentDAO().findAll();
            // If findAll throws, loaded stays false and the next call reads again.
            departments.clear();
            for (int i = 0; list != null && i < list.size(); i++) {
                Department d = (Department) list.get(i);
                departments.put(Long.valueOf(d.getId()), d);
            }
            loaded = true;
        }
    }

    /**
     * Reads the departments again.
     */
    public static void reInit() throws Exception {
        clearCache();
        // Another thread may load between the clear and this call; initCacheTree then returns at
        // once.
        initCacheTree();
    }

    public static void clearCache() {
        synchronized (departments) {
            departments.clear();
            loaded = false;
        }
    }

    /**
     * The department of that id, or null.
     */
    public static Department getDepartment(long id) throws Exception {
        initCacheTree();
        synchronized (departments) {
            // The cached Department object itself is returned, so it is shared with the cache.
            return (Department) departments.get(Long.valueOf(id));
        }
    }

    /**
     * The departments right under the parent.
     */
    public static List getChildren(long pid) throws Exception {
        initCacheTree();
        List children = new ArrayList();
        synchronized (departments) {
            for (java.util.Iterator it = departments.values().iterator(); it.hasNext(); ) {
                Department d = (Department) it.next();
                // The order follows the HashMap, which is unspecified.
                if (d.getPid() == pid) {
                    children.add(d);
                }
            }
        }
        return children;
    }

    /**
     * Every department.
     */
    public static List getAll() throws Exception {
        initCacheTree();
        synchronized (departments) {
            // The list is a copy, but the departments in it are the cached objects.
            return new ArrayList(departments.values());
        }
    }
}
