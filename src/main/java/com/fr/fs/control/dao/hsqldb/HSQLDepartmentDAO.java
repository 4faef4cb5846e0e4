package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.Department;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.dao.FSDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Departments on the platform database.
 */
public class HSQLDepartmentDAO extends FSDAO implements DepartmentDAO {

    private static final String FIELD_NAME = "name";
    private static final String FIELD_PID = "pid";

    private static final HSQLDepartmentDAO instance = new HSQLDepartmentDAO();

    public static HSQLDepartmentDAO getInstance() {
        return instance;
    }

    private HSQLDepartmentDAO() {
    }

    public void save(Department bean) throws Exception {
        // No null check here, unlike delete and update; the bean goes straight to the session.
        createSession().save(bean);
    }

    public boolean delete(Department bean) throws Exception {
        // A null bean answers false without opening a session.
        if (bean == null) {
            return false;
        }
        return deleteByID(bean.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids answer false and never reach the database.
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            // The delete runs in its own transaction. Any failure is rolled back and rethrown, and
            // the session is closed in every case.
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(Department.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public boolean update(Department bean) throws Exception {
        // A null bean or a negative id answers false without touching the database.
        if (bean == null || bean.getId() < 0) {
            return false;
        }
        return createSession().update(bean);
    }

    public Department findByID(long id) throws Exception {
        return (Department) createSession().load(Department.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(Department.class);
    }

    /**
     * Both name and pid must match, so the same name can appear under different parents. The first
     * match is used; no match gives null.
     */
    public Department findByNameAndPid(String name, long pid) throws Exception {
        Map fieldValues = new HashMap();
        fieldValues.put(FIELD_NAME, name);
        fieldValues.put(FIELD_PID, Long.valueOf(pid));
        List list = createSession().listByFieldValues(Department.class, fieldValues);
        return list.isEmpty() ? null : (Department) list.get(0);
    }

    public List findByPid(long pid) throws Exception {
        // Departments whose parent id is pid; this can be an empty list.
        return createSession().listByFieldValue(Department.class, FIELD_PID, Long.valueOf(pid));
    }
}
