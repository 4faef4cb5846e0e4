package com.fr.fs.base.entity;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.MToMRelationFCMapper;
import com.fr.data.dao.OToMRelationFCMapper;
import com.fr.data.dao.OToOForeignFCMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.FSHelper;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.datainit.CompanyRoleDataInitJob;
import com.fr.fs.datainit.ModuleDataInitJob;

import java.sql.Types;

/**
 * The table mappers of the platform entities (tables FR_T_ + class name) and the relations
 * between them (users to custom roles, users to jobs = department + post, roles to privileges).
 */
public class EntityDAOConstants {

    private EntityDAOConstants() {
    }

    /**
     * Key column id, BIGINT of size 10. Every table here uses it except MODULE, which builds its
     * own key column.
     */
    private static PrimaryKeyFCMapper id() {
        return new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10));
    }

    /**
     * allowNull is passed through. The bigint and integer helpers use the constructor without it.
     */
    private static CommonFieldColumnMapper varchar(String field, int size, boolean allowNull) {
        return new CommonFieldColumnMapper(field, Types.VARCHAR, new ColumnSize(size), allowNull);
    }

    private static CommonFieldColumnMapper bigint(String field) {
        return new CommonFieldColumnMapper(field, Types.BIGINT, new ColumnSize(10));
    }

    private static CommonFieldColumnMapper integer(String field) {
        return new CommonFieldColumnMapper(field, Types.INTEGER, new ColumnSize(10));
    }

    /**
     * The role id of a privilege row; the row goes when its role is deleted.
     */
    private static OToOForeignFCMapper role(String field, Class roleClass) {
        // field is both the bean field and the column name, so it must match the bean's spelling.
        // That is roleId for most privileges and roleid for the department-and-company-role ones.
        return new OToOForeignFCMapper(field, Types.BIGINT, field, new ColumnSize(10), false, roleClass, true);
    }

    public static class USER {
        // the custom roles of a user
        public static final RelationFCMapper RELATION_ROLE = new MToMRelationFCMapper("roles", CustomRole.class);
        // the jobs (department + post) of a user
        public static final RelationFCMapper RELATION_JOB = new MToMRelationFCMapper("jobs", new Class[]{Department.class, Post.class});

        /**
         * Each string names a User field. The last argument lists the unique column groups, here
         * username alone.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new FieldColumnMapper[]{
                id(),
                varchar("username", 50, false),
                varchar("password", 255, true),
                varchar("realname", 50, true),
                new CommonFieldColumnMapper("male", Types.BOOLEAN, new ColumnSize(1)),
                new CommonFieldColumnMapper("birthday", Types.DATE, new ColumnSize(10)),
                varchar("mobile", 50, true),
                varchar("email", 255, true),
                RELATION_ROLE,
                RELATION_JOB
        }, new String[][]{{"username"}});
    }

    public static class DEPARTMENT {
        /**
         * Unlike POST, no unique columns are given, so department names are not constrained here.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new FieldColumnMapper[]{
                id(),
                varchar("name", 255, false),
                varchar("description", 255, true),
                bigint("pid")
        });
    }

    public static class POST {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Post.class, new FieldColumnMapper[]{
                id(),
                varchar("postname", 255, false),
                varchar("description", 255, true)
        }, new String[][]{{"postname"}});
    }

    public static class MODULE {
        // module ids are fixed, not generated
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Module.class, new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10), false),
                varchar("name", 255, true),
                varchar("description", 255, true),
                bigint("parentId")
        }, null, ModuleDataInitJob.getInstance());
    }

    public static class FAVORITENODE {
        /**
         * Same foreign-key form as role(), pointing at User. The unique key allows one row per
         * user, type and entry.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FavoriteNode.class, new FieldColumnMapper[]{
                id(),
                new OToOForeignFCMapper("userId", Types.BIGINT, "userId", new ColumnSize(10), false, User.class, true),
                integer("type"),
                bigint("entryid"),
                bigint("sortindex")
        }, new String[][]{{"userId", "type", "entryid"}});
    }

    public static class ADHOCREPORTNODE {
        /**
         * No unique columns. parentid is a plain BIGINT, not a relation.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ADHOCReportNode.class, new FieldColumnMapper[]{
                id(),
                new OToOForeignFCMapper("userId", Types.BIGINT, "userId", new ColumnSize(10), false, User.class, true),
                bigint("parentid"),
                varchar("path", 255, true),
                varchar("reportname", 255, true),
                new CommonFieldColumnMapper("createtime", Types.TIMESTAMP, new ColumnSize(10)),
                varchar("description", 255, true)
        });
    }

    /**
     * Relations of a company role to its privileges (one to many: the privilege rows hold the
     * role id).
     */
    public static class COMPANYROLECONSTANTS {
        /**
         * The last argument is the field of the privilege bean that holds the role id.
         */
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper("modulePrivileges", CompanyRoleModulePrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CompanyRoleEntryPrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_ES = new OToMRelationFCMapper("esPrivileges", CompanyRoleESPrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_TEMPLATE = new OToMRelationFCMapper("templatePrivileges", CompanyRoleTemplatePrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_DATACONNECTION = new OToMRelationFCMapper("dataConnectionPrivileges", CompanyRoleDataConnectionPrivilege.class, "roleId");
        /**
         * Lowercase roleid, the field name in RoleDepAndCRolePrivilege. The other privileges use
         * roleId.
         */
        public static final RelationFCMapper RELATION_DEPANDCROLE = new OToMRelationFCMapper("depAndCRolePrivileges", CompanyRoleDepAndCRolePrivilege.class, "roleid");
    }

    /**
     * Relations of a custom role to its users and privileges.
     */
    public static class CUSTOMROLECONSTANTS {
        /**
         * Counterpart of USER.RELATION_ROLE: the users of a custom role.
         */
        public static final RelationFCMapper RELATION_USER = new MToMRelationFCMapper("users", User.class);
        public static final RelationFCMapper RELATION_MODULE = new OToMRelationFCMapper("modulePrivileges", CustomRoleModulePrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_ENTRY = new OToMRelationFCMapper("entryPrivileges", CustomRoleEntryPrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_ES = new OToMRelationFCMapper("esPrivileges", CustomRoleESPrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_TEMPLATE = new OToMRelationFCMapper("templatePrivileges", CustomRoleTemplatePrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_DATACONNECTION = new OToMRelationFCMapper("dataConnectionPrivileges", CustomRoleDataConnectionPrivilege.class, "roleId");
        public static final RelationFCMapper RELATION_DEPANDCROLE = new OToMRelationFCMapper("depAndCRolePrivileges", CustomRoleDepAndCRolePrivilege.class, "roleid");
    }

    /**
     * The company role's columns come from FSHelper, where plates add theirs.
     */
    public static class COMPANYROLE {
        /**
         * Unique on departmentid and postid: one company role per department and post pair.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class,
                FSHelper.getCompanyFieldColumnMapper(), new String[][]{{"departmentid", "postid"}}, CompanyRoleDataInitJob.getInstance());
    }

    public static class CUSTOMROLE {
        /**
         * Role names are unique among custom roles.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class,
                FSHelper.getCustomFieldColumnMapper(), new String[][]{{"rolename"}});
    }

    /**
     * Each privilege builder starts with id and the role column. The unique arrays below name
     * columns from these lists, so renaming a column means renaming it in both places.
     */
    private static FieldColumnMapper[] entryPrivilege(Class roleClass) {
        return new FieldColumnMapper[]{id(), role("roleId", roleClass), integer("type"), bigint("entryid"),
                bigint("view"), bigint("edit"), bigint("authorized")};
    }

    /**
     * Keeps type and entryid so that ENTRY_UNIQUE fits this table as well.
     */
    private static FieldColumnMapper[] esPrivilege(Class roleClass) {
        return new FieldColumnMapper[]{id(), role("roleId", roleClass), integer("type"), bigint("entryid")};
    }

    private static FieldColumnMapper[] modulePrivilege(Class roleClass) {
        return new FieldColumnMapper[]{id(), role("roleId", roleClass), bigint("moduleid"), bigint("view"), bigint("authorized")};
    }

    private static FieldColumnMapper[] templatePrivilege(Class roleClass) {
        // path is required and, together with roleId, unique: one template row per role and path.
        return new FieldColumnMapper[]{id(), role("roleId", roleClass), varchar("path", 255, false), bigint("page"),
                bigint("write"), bigint("design")};
    }

    private static FieldColumnMapper[] dataConnectionPrivilege(Class roleClass) {
        return new FieldColumnMapper[]{id(), role("roleId", roleClass), varchar("name", 255, false), bigint("view")};
    }

    private static FieldColumnMapper[] depAndCRolePrivilege(Class roleClass) {
        return new FieldColumnMapper[]{id(), role("roleid", roleClass), integer("type"), bigint("deporcroleid")};
    }

    /**
     * A role has at most one row per type and entry. The ES tables use this key too.
     */
    private static final String[][] ENTRY_UNIQUE = {{"roleId", "type", "entryid"}};
    private static final String[][] MODULE_UNIQUE = {{"roleId", "moduleid"}};
    private static final String[][] TEMPLATE_UNIQUE = {{"roleId", "path"}};
    private static final String[][] CONNECTION_UNIQUE = {{"roleId", "name"}};
    private static final String[][] DEPANDCROLE_UNIQUE = {{"roleid", "type", "deporcroleid"}};

    public static class COMPANYROLEENTRYPRIVILEGE {
        /**
         * Each company variant and its custom variant share columns and unique keys. They differ
         * only in the role class the role column points at.
         */
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleEntryPrivilege.class, entryPrivilege(CompanyRole.class), ENTRY_UNIQUE);
    }

    public static class CUSTOMROLEENTRYPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleEntryPrivilege.class, entryPrivilege(CustomRole.class), ENTRY_UNIQUE);
    }

    public static class COMPANYROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleESPrivilege.class, esPrivilege(CompanyRole.class), ENTRY_UNIQUE);
    }

    public static class CUSTOMROLEESPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleESPrivilege.class, esPrivilege(CustomRole.class), ENTRY_UNIQUE);
    }

    public static class COMPANYROLEMODULEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleModulePrivilege.class, modulePrivilege(CompanyRole.class), MODULE_UNIQUE);
    }

    public static class CUSTOMROLEMODULEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleModulePrivilege.class, modulePrivilege(CustomRole.class), MODULE_UNIQUE);
    }

    public static class COMPANYROLETEMPLATEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleTemplatePrivilege.class, templatePrivilege(CompanyRole.class), TEMPLATE_UNIQUE);
    }

    public static class CUSTOMROLETEMPLATEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleTemplatePrivilege.class, templatePrivilege(CustomRole.class), TEMPLATE_UNIQUE);
    }

    public static class COMPANYROLEDATACONNECTIONPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDataConnectionPrivilege.class, dataConnectionPrivilege(CompanyRole.class), CONNECTION_UNIQUE);
    }

    public static class CUSTOMROLEDATACONNECTIONPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDataConnectionPrivilege.class, dataConnectionPrivilege(CustomRole.class), CONNECTION_UNIQUE);
    }

    public static class COMPANYROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRoleDepAndCRolePrivilege.class, depAndCRolePrivilege(CompanyRole.class), DEPANDCROLE_UNIQUE);
    }

    public static class CUSTOMROLEDEPANDCROLEPRIVILEGE {
        public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleDepAndCRolePrivilege.class, depAndCRolePrivilege(CustomRole.class), DEPANDCROLE_UNIQUE);
    }
}
