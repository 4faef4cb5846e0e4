package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Map;

/**
 * Save, update, delete and find the objects of one mapped class on the platform database.
 */
public class DaoAccess {

    /**
     * The mapped class that every delete, load and list below works on.
     */
    private final Class clazz;

    public DaoAccess(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Every call asks FSDAOManager for a fresh session, so two calls never share a transaction.
     */
    private DAOSession session() {
        return FSDAOManager.createSession();
    }

    /**
     * Saves the object and returns its new id.
     */
    public long save(Object obj) {
        return session().save(obj);
    }

    public boolean update(Object obj) {
        return session().update(obj);
    }

    public boolean removeByID(long id) {
        return session().deleteByPrimaryKey(clazz, id);
    }

    public Object findByID(long id) {
        return session().load(clazz, id);
    }

    /**
     * The objects whose field has that value.
     */
    public List findByKey(String fieldName, Object value) {
        return session().listByFieldValue(clazz, fieldName, value);
    }

    /**
     * The objects matching every field to value pair of the map.
     */
    public List findByMap(Map fieldValues) {
        return session().listByFieldValues(clazz, fieldValues);
    }

    public List findAll() {
        return session().list(clazz);
    }
}
