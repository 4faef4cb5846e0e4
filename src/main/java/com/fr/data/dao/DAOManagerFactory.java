package com.fr.data.dao;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives the DAOManager of a DAOProperties; the same properties get the same manager while it lives.
 */
public class DAOManagerFactory {

    /**
     * Weak keys drop the entry of properties nobody holds. The values are weak references too,
     * since a manager holds its properties strongly and a plain value would keep its key alive.
     */
    private static final Map MANAGERS = new WeakHashMap();

    private DAOManagerFactory() {
    }

    public static synchronized DAOManager createJDBCDAOManager(DAOProperties properties) {
        WeakReference ref = (WeakReference) MANAGERS.get(properties);
        // A cleared reference gives a new manager, which replaces the stale entry.
        DAOManager manager = ref == null ? null : (DAOManager) ref.get();
        if (manager == null) {
            manager = new DAOManager(properties);
            MANAGERS.put(properties, new WeakReference(manager));
        }
        return manager;
    }
}
