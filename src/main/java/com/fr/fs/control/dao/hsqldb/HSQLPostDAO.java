/*
 * Saves, deletes and looks up Post records through FSDAO sessions, using a single instance created
 * on the first getInstance call. Only deleteByID wraps its work in a transaction, rolling back on
 * failure and always closing the session; save and the lookups call the session directly.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * 给出的是怎样给关系型的数据库做DAO.
 */
public class HSQLPostDAO extends FSDAO implements PostDAO {
    private static HSQLPostDAO instance;

    public static HSQLPostDAO getInstance() {
        if (instance == null) {
            instance = new HSQLPostDAO();
        }
        return instance;
    }

    private HSQLPostDAO() {
    }

    /**
     * Field name passed to listByFieldValue when findByPostName searches posts by name.
     */
    private static final String FIELD_POSTNAME = "postname";

    public void save(Post bean) throws Exception {
        createSession().save(bean);
    }

    public boolean delete(Post bean) throws Exception {
        if (bean == null) {
            return false;
        }
        // A negative id makes deleteByID return false without touching the database.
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
            boolean result = session.deleteByPrimaryKey(Post.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public Post findByID(long id) throws Exception {
        return (Post) createSession().load(Post.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Post.class);
    }

    public Post findByPostName(String name) throws Exception {

        List posts = createSession().listByFieldValue(Post.class, FIELD_POSTNAME, name);

        // When several posts share a name, the first one in the session's list order is returned;
        // if none match, the result is null.
        if (posts.size() > 0) {
            return (Post) posts.get(0);
        }
        return null;
    }

}
