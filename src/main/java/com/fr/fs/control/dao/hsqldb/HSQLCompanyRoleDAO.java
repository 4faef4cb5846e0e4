package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.EntityDAOConstants;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Company roles (a post in a department) on the platform database.
 */
public class HSQLCompanyRoleDAO extends HSQLRoleDAO implements CompanyRoleDAO {

    /**
     * Field names on CompanyRole used by the session queries and updates; renaming an entity field
     * means changing these.
     */
    private static final String FIELD_DEPARTMENT = "departmentId";
    private static final String FIELD_POST = "postId";

    /**
     * Eagerly created; the private constructor leaves getInstance as the only way to get one.
     */
    private static final HSQLCompanyRoleDAO instance = new HSQLCompanyRoleDAO();

    public static HSQLCompanyRoleDAO getInstance() {
        return instance;
    }

    private HSQLCompanyRoleDAO() {
    }

    public void save(CompanyRole entity) throws Exception {
        // Saved through a fresh session without beginTransaction, while deleteByID runs in a
        // transaction.
        createSession().save(entity);
    }

    public boolean delete(CompanyRole entity) throws Exception {
        if (entity == null) {
            return false;
        }
        // Goes through deleteByID so that the negative-id check and the transaction apply here as
        // well.
        return deleteByID(entity.getId());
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
            boolean result = session.deleteByPrimaryKey(CompanyRole.class, id);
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

    public boolean update(long id, Department department, Post post) throws Exception {
        // Nothing is written unless the id and both targets are usable, and false then means not
        // updated.
        if (id < 0 || department == null || post == null) {
            return false;
        }
        // Only the department and post ids are put in the map passed to the update.
        Map fieldValues = new HashMap();
        fieldValues.put(FIELD_DEPARTMENT, Long.valueOf(department.getId()));
        fieldValues.put(FIELD_POST, Long.valueOf(post.getId()));
        return createSession().update(CompanyRole.class, id, fieldValues);
    }

    public CompanyRole findByID(long id) throws Exception {
        return (CompanyRole) createSession().load(CompanyRole.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(CompanyRole.class);
    }

    public List findByPost(Post post) throws Exception {
        if (post == null) {
            // A new empty list, so callers may add to the result.
            return new ArrayList();
        }
        return createSession().listByFieldValue(CompanyRole.class, FIELD_POST, Long.valueOf(post.getId()));
    }

    public List findByDepartMent(Long departmentID) throws Exception {
        // A null departmentID is passed to the query unchanged.
        return createSession().listByFieldValue(CompanyRole.class, FIELD_DEPARTMENT, departmentID);
    }

    /**
     * The roles of the post in each of the departments, in the order of the departments.
     */
    public List<CompanyRole> findByPostAndDepartment(Long postID, Long[] departmentID) throws Exception {
        // Returned even for null input, so callers never receive null.
        List<CompanyRole> result = new ArrayList<CompanyRole>();
        if (postID == null || departmentID == null) {
            return result;
        }
        // One session serves the query for every department.
        DAOSession session = createSession();
        for (int i = 0; i < departmentID.length; i++) {
            // A new map for each department, and both fields must match. For example, post 3 with
            // departments {1, 2} runs two queries and joins their rows.
            Map fieldValues = new HashMap();
            fieldValues.put(FIELD_POST, postID);
            fieldValues.put(FIELD_DEPARTMENT, departmentID[i]);
            // Duplicate department ids add the same roles again.
            result.addAll(session.listByFieldValues(CompanyRole.class, fieldValues));
        }
        return result;
    }

    /**
     * These overrides tell HSQLRoleDAO which company-role relation to use for each privilege kind.
     */
    protected RelationFCMapper getEntryRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ENTRY;
    }

    protected RelationFCMapper getESRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_ES;
    }

    protected RelationFCMapper getModuleRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_MODULE;
    }

    protected RelationFCMapper getTemplateRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_TEMPLATE;
    }

    protected RelationFCMapper getDataConnectionRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_DATACONNECTION;
    }

    protected RelationFCMapper getDepAndCroleRelation() {
        return EntityDAOConstants.COMPANYROLECONSTANTS.RELATION_DEPANDCROLE;
    }

    /**
     * Each plate supplies its own company-role relation, looked up by its name.
     */
    protected RelationFCMapper getRelationFCMapperWithPlateName(String plateName) {
        return PlateFactory.getRelationFCMapper4Company(plateName);
    }

    /**
     * The role and privilege entity classes, which must stay paired with the relations above.
     */
    protected Class getRoleClass() {
        return CompanyRole.class;
    }

    protected Class getRoleEntryPrivilegeClass() {
        return CompanyRoleEntryPrivilege.class;
    }

    protected Class getRoleESPrivilegeClass() {
        return CompanyRoleESPrivilege.class;
    }

    protected Class getRoleDepAndCrolePrivilegeClass() {
        return CompanyRoleDepAndCRolePrivilege.class;
    }

    protected Class getRoleModulePrivilegeClass() {
        return CompanyRoleModulePrivilege.class;
    }

    protected Class getRoleTemplatePrivilegeClass() {
        return CompanyRoleTemplatePrivilege.class;
    }

    protected Class getRoleDataConnectionPrivilegeClass() {
        return CompanyRoleDataConnectionPrivilege.class;
    }

    /**
     * Keeps CompanyRoleCache in step when sorting moves a role's entry privilege from the old
     * entry id to the new one.
     */
    protected void cache4Sort(long roleID, int entryType, long oldEntryID, long newEntryID) {
        CompanyRoleCache.refreshEntryPrivileges(roleID, entryType, oldEntryID, newEntryID);
    }
}
