package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Module;

import java.util.List;

/**
 * The platform modules on the platform database.
 */
public class ModuleDAO extends FSDAO {

    /**
     * The only instance; the private constructor keeps any other from being made.
     */
    private static final ModuleDAO instance = new ModuleDAO();

    public static ModuleDAO getInstance() {
        return instance;
    }

    private ModuleDAO() {
    }

    public void save(Module module) throws Exception {
        createSession().save(module);
    }

    public boolean deleteByID(long id) throws Exception {
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(Module.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            // Undo the delete and rethrow. Unlike EntryDAO, a negative id still reaches the
            // database.
            rollbackSession(session);
            throw e;
        } finally {
            // Ends the transaction after commit or rollback.
            closeSession(session);
        }
    }

    public Module findByID(long id) throws Exception {
        return (Module) createSession().load(Module.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Module.class);
    }
}
