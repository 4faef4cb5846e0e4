package com.fr.data.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a relation: the objects (or their ids) of each class taking part, keyed by class.
 */
public class RelationObject {

    private long id;
    private ClassArrayKey key;
    // the beans, or null when only the ids are known
    private DAOBean[] beans;
    private Long[] ids;

    RelationObject(long id, ClassArrayKey key, DAOBean[] beans, Long[] ids) {
        this.id = id;
        this.key = key;
        this.beans = beans;
        this.ids = ids;
    }

    /**
     * beans are in the order of key's classes; with isClone the values given out are the beans
     * themselves, otherwise their ids (Long).
     */
    public static RelationObject getInstance(long id, ClassArrayKey key, DAOBean[] beans, boolean isClone) {
        // An id is kept for every position, null where the bean is null. This keeps ids in key's
        // class order even when the beans are dropped.
        Long[] ids = new Long[beans.length];
        for (int i = 0; i < beans.length; i++) {
            ids[i] = beans[i] == null ? null : Long.valueOf(beans[i].getId());
        }
        return new RelationObject(id, key, isClone ? beans : null, ids);
    }

    /**
     * The object of the class (when the beans are kept) or its id as a Long; null when the class
     * takes no part.
     */
    public Object getValue(Class clazz) {
        int index = key.indexOf(clazz);
        if (index < 0) {
            return null;
        }
        // index comes from key, so beans and ids must both follow key's class order.
        return beans != null ? (Object) beans[index] : ids[index];
    }

    /**
     * The same relation carrying the objects themselves, loaded by their ids.
     */
    RelationObject loadBeans(DAOSession session) {
        DAOBean[] loaded = new DAOBean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Null ids stay null. Every other id is loaded from the session with the class at the
            // same position in key.
            loaded[i] = ids[i] == null ? null : (DAOBean) session.load(key.getClass(i), ids[i].longValue());
        }
        return new RelationObject(id, key, loaded, ids);
    }

    /**
     * The id of each class's object, keyed by class.
     */
    Map getIdMap() {
        Map map = new HashMap();
        for (int i = 0; i < key.size(); i++) {
            map.put(key.getClass(i), ids[i]);
        }
        return map;
    }

    /**
     * Two relation objects are equal when they link the same ids of the same classes.
     */
    public boolean equals(Object obj) {
        // Only ids are compared. The relation's own id and whether beans are held play no part, so
        // a bean-carrying object and an id-only object for the same link are equal.
        return obj instanceof RelationObject && getIdMap().equals(((RelationObject) obj).getIdMap());
    }

    /**
     * Hashes the same id map that equals compares, so the two stay consistent.
     */
    public int hashCode() {
        return getIdMap().hashCode();
    }

    public String toString() {
        return "RelationObject[" + id + ": " + getIdMap() + "]";
    }
}
