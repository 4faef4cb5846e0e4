/*
 * Stores, deletes and lists FavoriteNode records through sessions from FSDAO's createSession,
 * using one shared instance. The two delete methods each run in their own transaction, roll it
 * back on any exception and close the session in every case. save and findByUserID call the
 * session directly without beginning a transaction here. A negative id or key returns false or
 * null before any session is opened.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.dao.FSDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 给出的是怎样给关系型的数据库做DAO.
 */
public class HSQLFavoriteNodeDAO extends FSDAO implements FavoriteNodeDAO {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private final static HSQLFavoriteNodeDAO instance = new HSQLFavoriteNodeDAO();

    public static HSQLFavoriteNodeDAO getInstance() {
        return instance;
    }

    private HSQLFavoriteNodeDAO() {
    }

    public void save(FavoriteNode bean) throws Exception {
        createSession().save(bean);
    }

    public boolean delete(FavoriteNode bean) throws Exception {
        if (bean == null) {
            return false;
        }
        // Deletion goes by primary key only, so the bean's other fields are not compared.
        return deleteByID(bean.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // The result of deleteByPrimaryKey is returned only after the commit succeeds; a
            // failing commit takes the rollback path instead.
            boolean result = session.deleteByPrimaryKey(FavoriteNode.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public boolean deleteByUserAndEntry(long userID, int type, long entryid) throws Exception {
        if (userID < 0 || type < 0 || entryid < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // A row is deleted only if all three fields match: user 3, type 1, entry 42 removes
            // just that user's favorite on that entry.
            Map map = new HashMap(4);
            map.put("userId", new Long(userID));
            map.put("type", new Integer(type));
            map.put("entryid", new Long(entryid));
            boolean result = session.deleteByFields(FavoriteNode.class, map);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public List findByUserID(long userId) throws Exception {
        if (userId < 0) {
            return null;
        }
        return createSession().listByFieldValue(FavoriteNode.class, "userId", new Long(userId));
    }

}
