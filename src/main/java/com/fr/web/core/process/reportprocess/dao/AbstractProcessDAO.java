package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;

/**
 * Finds, saves, updates and deletes the objects of one class of the report workflow.
 */
public abstract class AbstractProcessDAO<T> {

    /**
     * The mapped class that every load, delete and list passes to the session; the subclass
     * constructor fixes it to T's class.
     */
    private final Class clazz;

    protected AbstractProcessDAO(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Each call starts a new session, so each method below runs in its own session.
     */
    protected DAOSession session() {
        return ReportProcessDAOManager.createSession();
    }

    /**
     * The object of that id, or null.
     */
    public T findByID(long id) {
        // Unchecked cast: the session loads an object of clazz, which the subclass fixes to T.
        return (T) session().load(clazz, id);
    }

    /**
     * Saves the object and gives its new id.
     */
    public long save(T obj) {
        return session().save(obj);
    }

    public boolean update(T obj) {
        return session().update(obj);
    }

    public boolean deleteByID(long id) {
        return session().deleteByPrimaryKey(clazz, id);
    }

    public List findAll() {
        return session().list(clazz);
    }

    public List findByField(String fieldName, Object value) {
        return session().listByFieldValue(clazz, fieldName, value);
    }
}
