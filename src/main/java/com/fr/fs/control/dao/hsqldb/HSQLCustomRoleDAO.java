package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOHashSet;
import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.data.dao.UniqueViolationException;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom roles on the platform database; their users are a relation of the role.
 */
public class HSQLCustomRoleDAO extends HSQLRoleDAO implements CustomRoleDAO {

    private static final String FIELD_ROLENAME = "rolename";

    /**
     * Created eagerly; the constructor is private, so this is the only instance.
     */
    private static final HSQLCustomRoleDAO instance = new HSQLCustomRoleDAO();

    public static HSQLCustomRoleDAO getInstance() {
        return instance;
    }

    private HSQLCustomRoleDAO() {
    }

    /**
     * Saves a new role; when its name is already taken nothing is saved and the role keeps its id
     * (-1 from CustomRoleControl.addCustomRole, which then answers false).
     */
    public void save(CustomRole role) throws Exception {
        try {
            createSession().save(role);
        } catch (UniqueViolationException e) {
            // a role of that name is already there
        }
    }

    public boolean delete(CustomRole role) throws Exception {
        // A null role answers false without opening a session.
        if (role == null) {
            return false;
        }
        return deleteByID(role.getId());
    }

    public boolean deleteByID(long id) throws Exception {
        // Negative ids never reach the database and answer false.
        if (id < 0) {
            return false;
        }
        DAOSession session = null;
        try {
            session = createSession();
            // The delete runs in its own transaction. Any failure is rolled back and rethrown, and
            // the session is closed either way.
            session.beginTransaction();
            boolean result = session.deleteByPrimaryKey(CustomRole.class, id);
            session.commit();
            return result;
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    public CustomRole findByID(long id) throws Exception {
        return (CustomRole) createSession().load(CustomRole.class, id);
    }

    public boolean updateRoleName(long id, String roleName) throws Exception {
        // A negative id answers false. Only the rolename column is written; the role's other
        // fields keep their values.
        if (id < 0) {
            return false;
        }
        Map fieldValue = new HashMap();
        fieldValue.put(FIELD_ROLENAME, roleName);
        return createSession().update(CustomRole.class, id, fieldValue);
    }

    public List findAll() throws Exception {
        return createSession().list(CustomRole.class);
    }

    public CustomRole findByRoleName(String roleName) throws Exception {
        List roles = createSession().listByFieldValue(CustomRole.class, FIELD_ROLENAME, roleName);
        // When several roles share the name, the first listed is used. When none has it, the
        // answer is null.
        return roles.isEmpty() ? null : (CustomRole) roles.get(0);
    }

    /**
     * The role's user relations; with isread they carry the users themselves, otherwise the users' ids.
     */
    public Set getUserSet(long roleID, boolean isread) throws Exception {
        // A negative id gives null, not an empty set, so callers must check for null.
        if (roleID < 0) {
            return null;
        }
        return new DAOHashSet(createSession(), EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class,
                Long.valueOf(roleID), isread).toSet();
    }

    public void addUsers(long roleID, Set userSet) throws Exception {
        changeUsers(roleID, userSet, true);
    }

    public void removeUsers(long roleID, Set userSet) throws Exception {
        changeUsers(roleID, userSet, false);
    }

    private void changeUsers(long roleID, Set userSet, boolean add) throws Exception {
        // A null set or a negative id returns quietly and writes nothing.
        if (roleID < 0 || userSet == null) {
            return;
        }
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            // The role is looked up inside the same transaction before any relation is touched. An
            // unknown id throws, and the rollback means no user is changed.
            if (session.load(CustomRole.class, roleID) == null) {
                throw new RuntimeException("The role don't exist!");
            }
            DAOHashSet users = new DAOHashSet(session, EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_USER, CustomRole.class,
                    Long.valueOf(roleID));
            // All users are added or removed in one transaction, so a failure on any of them
            // undoes the whole batch.
            for (Iterator it = userSet.iterator(); it.hasNext(); ) {
                if (add) {
                    users.add(it.next());
                } else {
                    users.remove(it.next());
                }
            }
            session.commit();
        } catch (Exception e) {
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }

    /**
     * These hooks give HSQLRoleDAO the custom-role relations and privilege classes to work on.
     */
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ENTRY;
    }

    protected RelationFCMapper getESRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_ES;
    }

    protected RelationFCMapper getModuleRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_MODULE;
    }

    protected RelationFCMapper getTemplateRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_TEMPLATE;
    }

    protected RelationFCMapper getDataConnectionRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_DATACONNECTION;
    }

    protected RelationFCMapper getDepAndCroleRelation() {
        return EntityDAOConstants.CUSTOMROLECONSTANTS.RELATION_DEPANDCROLE;
    }

    /**
     * The relation of a plate comes from PlateFactory's custom-role mapping for that plate name.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateFactory.getRelationFCMapper4Custom(plateName);
    }

    protected Class getRoleClass() {
        return CustomRole.class;
    }

    protected Class getRoleEntryPrivilegeClass() {
        return CustomRoleEntryPrivilege.class;
    }

    protected Class getRoleESPrivilegeClass() {
        return CustomRoleESPrivilege.class;
    }

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return CustomRoleDepAndCRolePrivilege.class;
    }

    protected Class getRoleModulePrivilegeClass() {
        return CustomRoleModulePrivilege.class;
    }

    protected Class getRoleTemplatePrivilegeClass() {
        return CustomRoleTemplatePrivilege.class;
    }

    protected Class getRoleDataConnectionPrivilegeClass() {
        return CustomRoleDataConnectionPrivilege.class;
    }

    /**
     * Keeps CustomRoleCache in step after an entry privilege moves from oldEntryID to newEntryID.
     */
    protected void cache4Sort(long roleID, int entryType, long oldEntryID, long newEntryID) {
        CustomRoleCache.refreshEntryPrivileges(roleID, entryType, oldEntryID, newEntryID);
    }
}
