package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;

/**
 * The entries of one kind (folders, reportlets, files, URLs, processes ...) on the platform
 * database.
 */
public abstract class EntryDAO<T> extends FSDAO {

    private final Class entryClass;

    /**
     * The class whose table every delete, load and list of this DAO goes to.
     */
    protected EntryDAO(Class entryClass) {
        this.entryClass = entryClass;
    }

    public Class getEntryClass() {
        return entryClass;
    }

    public void save(T entry) throws Exception {
        createSession().save(entry);
    }

    public boolean update(T entry) throws Exception {
        return createSession().update(entry);
    }

    public boolean saveOrUpdate(T entry) throws Exception {
        return createSession().saveOrUpdate(entry);
    }

    public boolean deleteByID(long id) throws Exception {
        // A negative id returns false without opening a session.
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(entryClass, id);
            session.commit();
            return result;
        } catch (Exception e) {
            // Undo the delete before rethrowing, so a failure leaves no partial change and the
            // caller still sees the exception.
            rollbackSession(session);
            throw e;
        } finally {
            // Runs after commit or rollback, ending the transaction on both paths.
            closeSession(session);
        }
    }

    public T findByID(long id) throws Exception {
        return (T) createSession().load(entryClass, id);
    }

    public List findAll() throws Exception {
        return createSession().list(entryClass);
    }

    /**
     * The entries under the folder.
     */
    public List findByParentID(long parentId) throws Exception {
        // "parentId" must match the property name in the entry class's mapping, or the lookup
        // finds nothing to match.
        return createSession().listByFieldValue(entryClass, "parentId", Long.valueOf(parentId));
    }
}
