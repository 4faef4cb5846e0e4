package com.fr.data.dao;

import com.fr.data.impl.Connection;

import java.util.ArrayList;
import java.util.List;

/**
 * What a DAOManager works on: the table mappers of its entities and the database connection.
 */
public abstract class DAOProperties {

    /**
     * Kept in the order of addition; DAOManager.getMapper takes the first mapper of a class in
     * this order.
     */
    private final List mappers = new ArrayList();

    /**
     * Adds a mapper; one for a table already present replaces the old one.
     */
    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        if (mapper == null) {
            return;
        }
        for (int i = 0; i < mappers.size(); i++) {
            ObjectTableMapper old = (ObjectTableMapper) mappers.get(i);
            // The replacement takes the old position, so the order stays the same.
            if (old == mapper || sameTable(old, mapper)) {
                mappers.set(i, mapper);
                return;
            }
        }
        mappers.add(mapper);
    }

    private static boolean sameTable(ObjectTableMapper a, ObjectTableMapper b) {
        // Table names are compared ignoring case; a mapper with no table or no table name never
        // counts as the same table.
        return a.getTable() != null && b.getTable() != null && a.getTable().getName() != null
                && a.getTable().getName().equalsIgnoreCase(b.getTable().getName());
    }

    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        // A copy, so callers can iterate it without holding the lock and cannot change the list.
        return (ObjectTableMapper[]) mappers.toArray(new ObjectTableMapper[mappers.size()]);
    }

    /**
     * The database the tables live in.
     */
    public abstract Connection createDataBaseConnection();
}
