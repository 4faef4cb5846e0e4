package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.dao.FSDAO;

import java.util.List;

/**
 * The users' ad hoc reports on the platform database.
 */
public class HSQLADHOCReportDAO extends FSDAO implements ADHOCReportDAO {

    /**
     * Eagerly created; the private constructor leaves getInstance as the only way to get one.
     */
    private static final HSQLADHOCReportDAO instance = new HSQLADHOCReportDAO();

    public static HSQLADHOCReportDAO getInstance() {
        return instance;
    }

    private HSQLADHOCReportDAO() {
    }

    public void save(ADHOCReportNode node) throws Exception {
        // Saved through a fresh session without beginTransaction; deleteByID is the method that
        // runs in a transaction.
        createSession().save(node);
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
            boolean result = session.deleteByPrimaryKey(ADHOCReportNode.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            // The delete is undone before rethrowing; closeSession in finally runs on both paths.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public ADHOCReportNode findByID(long id) throws Exception {
        return (ADHOCReportNode) createSession().load(ADHOCReportNode.class, id);
    }

    public List findByUserID(long userId) throws Exception {
        // The string must match the field name on ADHOCReportNode that the session query filters
        // on.
        return createSession().listByFieldValue(ADHOCReportNode.class, "userId", Long.valueOf(userId));
    }
}
