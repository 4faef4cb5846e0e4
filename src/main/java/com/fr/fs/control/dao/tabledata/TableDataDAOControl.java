package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.bi.fs.control.dao.BIReportDAO;
import com.fr.bi.fs.control.dao.BISharedReportDAO;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.fs.FSConfig;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.tabledata.TableDataADHOCReportNode;
import com.fr.fs.cache.tabledata.TableDataFavoriteNode;
import com.fr.fs.cache.tabledata.TableDataJRole;
import com.fr.fs.cache.tabledata.TableDataSRole_User;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.cache.tabledata.TableDataTask;
import com.fr.fs.control.Control;
import com.fr.fs.control.dao.ADHOCReportDAO;
import com.fr.fs.control.dao.CompanyRoleDAO;
import com.fr.fs.control.dao.CustomRoleDAO;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.control.dao.UserDAO;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The platform's users taken from a server dataset (control type 1): the dataset's name and the
 * indexes of its user name, password, department, post, role, real name, email and mobile
 * columns. What the platform adds itself (custom roles, company roles, privileges, favorites,
 * tasks, ad hoc and BI reports) is kept as tables in the platform settings (fsconfig.xml).
 */
public class TableDataDAOControl implements Control {

    public static final int CONTROL_TYPE = 1;

    private static final String ATTR_TAG = "TableDataSyncAttr";
    private static final String TABLE_TAG = "SyncTable";
    private static final String PV_TAG = "PV";
    /**
     * Plate privilege tables are named by prefix plus plate name. For plate "report", custom roles
     * use "SRolePlate_report" and company roles use "JRolePlate_report".
     */
    private static final String PLATE_PREFIX_J = "JRolePlate_";
    private static final String PLATE_PREFIX_S = "SRolePlate_";

    private static final TableDataDAOControl instance = new TableDataDAOControl();

    /**
     * A column of one of the kept tables: name and value class.
     */
    public static class ColumnColumn {
        private String name;
        private Class clazz;

        public ColumnColumn(String name, Class clazz) {
            this.name = name;
            this.clazz = clazz;
        }

        public String getName() {
            return name;
        }

        public Class getClazz() {
            return clazz;
        }
    }

    /**
     * Takes name and class pairs: {"id", String.class, "username", String.class} gives 2 columns.
     * An odd last element is dropped (5 elements give 2 columns).
     */
    private static ColumnColumn[] columns(Object[] nameAndClass) {
        ColumnColumn[] cs = new ColumnColumn[nameAndClass.length / 2];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = new ColumnColumn((String) nameAndClass[2 * i], (Class) nameAndClass[2 * i + 1]);
        }
        return cs;
    }

    // the layouts TableDataSyncDB reads
    private static final ColumnColumn[] SROLE = columns(new Object[]{"id", String.class, "rolename", String.class, "description", String.class});
    private static final ColumnColumn[] SROLE_USER = columns(new Object[]{"id", String.class, "sroleid", String.class, "username", String.class});
    private static final ColumnColumn[] JROLE = columns(new Object[]{"id", String.class, "department", String.class, "post", String.class,
            "description", String.class, "departmentid", String.class, "departmentmark", String.class});
    private static final ColumnColumn[] ENTRY_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "type", Integer.class,
            "entryid", String.class, "view", String.class, "authorized", String.class, "edit", String.class, "rolename", String.class});
    private static final ColumnColumn[] ES_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "type", Integer.class,
            "entryid", String.class, "rolename", String.class});
    private static final ColumnColumn[] MODULE_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "type", Integer.class,
            "moduleid", String.class, "view", String.class, "authorized", String.class, "rolename", String.class});
    private static final ColumnColumn[] TEMPLATE_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "path", String.class,
            "page", String.class, "write", String.class, "design", String.class, "rolename", String.class});
    private static final ColumnColumn[] CONNECTION_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "name", String.class,
            "view", String.class, "rolename", String.class});
    private static final ColumnColumn[] DEPANDCROLE_PRIVILEGE = columns(new Object[]{"id", String.class, "roleid", String.class, "type", Integer.class,
            "deporcroleid", String.class, "rolename", String.class});
    private static final ColumnColumn[] FAVORITE = columns(new Object[]{"id", String.class, "username", String.class, "type", Integer.class,
            "entryid", String.class});
    private static final ColumnColumn[] TASK = columns(new Object[]{"id", String.class, "username", String.class, "taskinfoid", Long.class});
    private static final ColumnColumn[] ADHOC = columns(new Object[]{"id", String.class, "username", String.class, "path", String.class,
            "reportname", String.class, "createtime", Date.class, "description", String.class});
    private static final ColumnColumn[] BIREPORT = columns(new Object[]{"id", String.class, "username", String.class, "path", String.class,
            "reportname", String.class, "createtime", String.class, "modifytime", String.class, "type", String.class, "description", String.class});
    private static final ColumnColumn[] BISHARED = columns(new Object[]{"id", String.class, "templateid", String.class, "userid", String.class});

    private static final Map LAYOUTS = new HashMap();

    static {
        LAYOUTS.put("SRole", SROLE);
        LAYOUTS.put("SRole_User", SROLE_USER);
        LAYOUTS.put("JRole", JROLE);
        LAYOUTS.put("SRoleEntry", ENTRY_PRIVILEGE);
        LAYOUTS.put("JRoleEntry", ENTRY_PRIVILEGE);
        LAYOUTS.put("SRoleES", ES_PRIVILEGE);
        LAYOUTS.put("JRoleES", ES_PRIVILEGE);
        LAYOUTS.put("SRoleModule", MODULE_PRIVILEGE);
        LAYOUTS.put("JRoleModule", MODULE_PRIVILEGE);
        LAYOUTS.put("SRoleTemplate", TEMPLATE_PRIVILEGE);
        LAYOUTS.put("JRoleTemplate", TEMPLATE_PRIVILEGE);
        LAYOUTS.put("SRoleConnection", CONNECTION_PRIVILEGE);
        LAYOUTS.put("JRoleConnection", CONNECTION_PRIVILEGE);
        LAYOUTS.put("SRoleDepAndCRole", DEPANDCROLE_PRIVILEGE);
        LAYOUTS.put("JRoleDepAndCRole", DEPANDCROLE_PRIVILEGE);
        LAYOUTS.put("Favorite", FAVORITE);
        LAYOUTS.put("Task", TASK);
        LAYOUTS.put("ADHOCReport", ADHOC);
        LAYOUTS.put("BIReport", BIREPORT);
        LAYOUTS.put("BISharedReport", BISHARED);
    }

    private String dsName;
    /**
     * -1 means the column is not mapped. Only the user name column must be set for
     * hasSetTableDataSync.
     */
    private int userNameIndex = -1;
    private int passwordIndex = -1;
    private int departmentIndex = -1;
    private int postIndex = -1;
    private int roleIndex = -1;
    private int nameIndex = -1;
    private int emailIndex = -1;
    private int mobileIndex = -1;
    private PasswordValidator pv = new PasswordValidator();
    // table name -> EmbeddedTableData
    private final Map tables = new HashMap();

    public static TableDataDAOControl getInstance() {
        return instance;
    }

    private TableDataDAOControl() {
    }

    public int getControlType() {
        return CONTROL_TYPE;
    }

    /**
     * True once a dataset and its user name column are set.
     */
    public boolean hasSetTableDataSync() {
        // A blank dataset name or a negative user name index counts as not set.
        return StringUtils.isNotBlank(dsName) && userNameIndex >= 0;
    }

    /**
     * Reads the users and the kept tables again.
     */
    public boolean init() {
        // When not set, nothing is read and init answers false.
        if (!hasSetTableDataSync()) {
            return false;
        }
        try {
            // A failed read is logged and answers false instead of throwing.
            TableDataSyncDB.getInstance().reinit();
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    public PasswordValidator getPv() {
        return pv;
    }

    public String getDsName() {
        return dsName;
    }

    public int getUserNameIndex() {
        return userNameIndex;
    }

    public int getPasswordIndex() {
        return passwordIndex;
    }

    public int getDepartmentIndex() {
        return departmentIndex;
    }

    public int getPostIndex() {
        return postIndex;
    }

    public int getRoleIndex() {
        return roleIndex;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public int getEmailIndex() {
        return emailIndex;
    }

    public int getMobileIndex() {
        return mobileIndex;
    }

    // ---------------------------------------------------------------- DAOs

    public CompanyRoleDAO getCompanyRoleDAO() {
        return TableDataCompanyRoleDAO.getInstance();
    }

    public CustomRoleDAO getCustomRoleDAO() {
        return TableDataCustomRoleDAO.getInstance();
    }

    public UserDAO getUserDAO() {
        return TableDataUserDAO.getInstance();
    }

    public DepartmentDAO getDepartmentDAO() {
        // Departments, posts, favorites, tasks and reports use the shared DAOs below, which all go
        // through TableDataSyncDB.
        return DEPARTMENT_DAO;
    }

    public PostDAO getPostDAO() {
        return POST_DAO;
    }

    public FavoriteNodeDAO getFavoriteNodeDAO() {
        return FAVORITE_DAO;
    }

    public ADHOCReportDAO getADHOCReportDAO() {
        return ADHOC_DAO;
    }

    public TaskInfoUserDAO getTaskInfoUserDAO() {
        return TASK_DAO;
    }

    public BIReportDAO getBIReportDAO() {
        return BIREPORT_DAO;
    }

    public BISharedReportDAO getBISharedReportDAO() {
        return BISHARED_DAO;
    }

    private static TableDataSyncDB db() {
        return TableDataSyncDB.getInstance();
    }

    // departments and posts come from the dataset: read only
    private static final DepartmentDAO DEPARTMENT_DAO = new DepartmentDAO() {
        // Saving throws, while delete and update only answer false. Adding a department fails
        // loudly; the other calls just report no change.
        public void save(Department bean) {
            throw new UnsupportedOperationException();
        }

        public boolean delete(Department bean) {
            return false;
        }

        public boolean deleteByID(long id) {
            return false;
        }

        public boolean update(Department bean) {
            return false;
        }

        public Department findByID(long id) {
            return db().findDepartmentByID(id);
        }

        public List findAll() throws Exception {
            return db().findAllDepartment();
        }

        public Department findByNameAndPid(String name, long pid) throws Exception {
            return db().findDepartmentByDPNameAndPid(name, pid);
        }

        public List findByPid(long pid) throws Exception {
            List result = new ArrayList();
            List all = findAll();
            // A null list from findAll gives an empty result. The pid filter runs in memory over
            // all departments.
            for (int i = 0; all != null && i < all.size(); i++) {
                if (((Department) all.get(i)).getPid() == pid) {
                    result.add(all.get(i));
                }
            }
            return result;
        }
    };

    private static final PostDAO POST_DAO = new PostDAO() {
        public void save(Post bean) {
            throw new UnsupportedOperationException();
        }

        public boolean delete(Post bean) {
            return false;
        }

        public boolean deleteByID(long id) {
            return false;
        }

        public Post findByID(long id) {
            return db().findPostById(id);
        }

        public List findAll() {
            return db().findAllPost();
        }

        public Post findByPostName(String name) {
            return db().findPostByPostName(name);
        }
    };

    private static final FavoriteNodeDAO FAVORITE_DAO = new FavoriteNodeDAO() {
        public void save(FavoriteNode bean) {
            db().saveFavoriteNode(bean);
        }

        public boolean delete(FavoriteNode bean) {
            // A null node answers false. Otherwise the answer is true whether or not a node was
            // removed.
            if (bean == null) {
                return false;
            }
            db().deleteFavoriteNode(bean);
            return true;
        }

        public boolean deleteByID(long id) {
            FavoriteNode node = db().findFavoriteById(id);
            // When the id finds no node (null), delete answers false.
            return delete(node);
        }

        public boolean deleteByUserAndEntry(long userID, int type, long entryid) {
            // Always answers true, whether or not anything matched.
            db().deleteFavoriteNode(userID, type, entryid);
            return true;
        }

        public List findByUserID(long userId) {
            return db().findFavoriteNodes(userId);
        }
    };

    private static final ADHOCReportDAO ADHOC_DAO = new ADHOCReportDAO() {
        public void save(ADHOCReportNode node) {
            db().saveADHOCReportNode(node);
        }

        public boolean deleteByID(long id) {
            // Always answers true, even for an id that has no node.
            db().deleteADHOCReportNodeById(id);
            return true;
        }

        public ADHOCReportNode findByID(long id) {
            return db().findADHOCReportNodeById(id);
        }

        public List findByUserID(long userId) {
            return db().findADHOCReportNodeByUserId(userId);
        }
    };

    private static final TaskInfoUserDAO TASK_DAO = new TaskInfoUserDAO() {
        public void save(TaskInfoUser tif) {
            db().saveTask(tif);
        }

        public void update(TaskInfoUser tif) {
            // An update is a remove followed by a save under the same id, so between the two calls
            // the task is absent.
            db().removeTask(tif.getId());
            db().saveTask(tif);
        }

        public void remove(TaskInfoUser tif) {
            db().removeTask(tif.getId());
        }

        public List findByUserId(Long userID) {
            // A null userID throws NullPointerException on unboxing; findByTaskId does the same
            // for a null taskid.
            return db().findTaskByUserId(userID.longValue());
        }

        public List findByTaskId(Long taskid) {
            return db().findTaskByTaskId(taskid.longValue());
        }

        public List findAll() {
            return db().findAllTask();
        }
    };

    private static final BIReportDAO BIREPORT_DAO = new BIReportDAO() {
        public void saveOrUpdate(BIReportNode report) {
            db().saveOrUpdateBIReportNode(report);
        }

        public List findByUserID(long userId) {
            return db().findBIReportNodeByUserId(userId);
        }

        public BIReportNode findByID(long id) {
            return db().findBIReportNodeById(id);
        }

        public boolean delete(BIReportNode report) {
            // A null report answers false. Otherwise the answer is deleteByID's, which is always
            // true.
            return report != null && deleteByID(report.getId());
        }

        public boolean deleteByID(long id) {
            db().deleteBIReportNodeById(id);
            return true;
        }

        public BIReportNode findByName(String reportName) {
            return db().findBIReportNodeByName(reportName);
        }

        public List listAll() {
            return db().findAllBIReportNode();
        }
    };

    // sharing BI reports needs user ids that stay the same, which a dataset can't promise
    private static final BISharedReportDAO BISHARED_DAO = new BISharedReportDAO() {
        // Sharing throws. The lookups answer empty arrays, so readers see no shares and no shared
        // templates.
        public void resetSharedByReportIdAndUsers(long reportId, long[] userIds) {
            throw new UnsupportedOperationException();
        }

        public User[] findUsersByReportId(long reportId) {
            return new User[0];
        }

        public long[] findTemplateIdsByUserId(long userId) {
            return new long[0];
        }
    };

    // ---------------------------------------------------------------- kept tables

    /**
     * The kept table of that name, made empty with its columns when there is none yet.
     */
    private EmbeddedTableData getTable(String name, ColumnColumn[] layout) {
        // Looking up and creating happen under one lock, so two callers for the same name get the
        // same table. A table made here is saved only by writeTable or writeXML.
        synchronized (tables) {
            EmbeddedTableData table = (EmbeddedTableData) tables.get(name);
            if (table == null) {
                table = createTable(layout);
                tables.put(name, table);
            }
            return table;
        }
    }

    private static EmbeddedTableData createTable(ColumnColumn[] layout) {
        EmbeddedTableData table = new EmbeddedTableData();
        for (int i = 0; i < layout.length; i++) {
            table.addColumn(layout[i].getName(), layout[i].getClazz());
        }
        return table;
    }

    /**
     * Replaces the kept table by the rows made from the map entries' values, and saves the
     * settings.
     */
    private void writeTable(String name, ColumnColumn[] layout, Iterator entries) {
        // The new table is built outside the lock and swapped in whole, so a reader already
        // holding the old table keeps its old rows.
        EmbeddedTableData table = createTable(layout);
        while (entries != null && entries.hasNext()) {
            // Only the entries' values become rows; the keys are ignored. A null iterator gives an
            // empty table.
            Object value = ((Map.Entry) entries.next()).getValue();
            List row = toRow(value);
            // Values of no known kind give no row and are left out.
            if (row != null) {
                table.addRow(row);
            }
        }
        synchronized (tables) {
            tables.put(name, table);
        }
        try {
            // All of the settings are written after every table change. A failed write is only
            // logged, and the table in memory stays replaced.
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private static String str(long value) {
        return String.valueOf(value);
    }

    /**
     * The row of a kept object, in the layout of its table.
     */
    private static List toRow(Object value) {
        // Each row must list its values in the order of its table's layout; getTable and
        // writeTable pair each name with one layout.
        if (value instanceof CustomRole) {
            CustomRole r = (CustomRole) value;
            return Arrays.asList(new Object[]{str(r.getId()), r.getRolename(), r.getDescription()});
        }
        if (value instanceof TableDataSRole_User) {
            TableDataSRole_User u = (TableDataSRole_User) value;
            return Arrays.asList(new Object[]{str(u.getId()), str(u.getsRoleId()), u.getUserName()});
        }
        if (value instanceof TableDataJRole) {
            TableDataJRole j = (TableDataJRole) value;
            // A negative department id is kept as an empty (null) cell.
            return Arrays.asList(new Object[]{str(j.getId()), j.getDpName(), j.getPostName(), j.getDescription(),
                    j.getDpId() < 0 ? null : str(j.getDpId()), j.getDpMarkValue()});
        }
        if (value instanceof RoleEntryPrivilege) {
            RoleEntryPrivilege p = (RoleEntryPrivilege) value;
            // The rolename cell is filled only for custom-role privileges; company-role privileges
            // leave it null. The same holds for the privilege kinds below.
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleId()), Integer.valueOf(p.getType()), str(p.getEntryid()),
                    str(p.getView()), str(p.getAuthorized()), str(p.getEdit()),
                    p instanceof CustomRoleEntryPrivilege ? ((CustomRoleEntryPrivilege) p).getRoleName() : null});
        }
        if (value instanceof RoleESPrivilege) {
            RoleESPrivilege p = (RoleESPrivilege) value;
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleId()), Integer.valueOf(p.getType()), str(p.getEntryid()),
                    p instanceof CustomRoleESPrivilege ? ((CustomRoleESPrivilege) p).getRoleName() : null});
        }
        if (value instanceof RoleModulePrivilege) {
            RoleModulePrivilege p = (RoleModulePrivilege) value;
            // The module type cell is always 0.
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleId()), Integer.valueOf(0), str(p.getModuleid()),
                    str(p.getView()), str(p.getAuthorized()),
                    p instanceof CustomRoleModulePrivilege ? ((CustomRoleModulePrivilege) p).getRoleName() : null});
        }
        if (value instanceof RoleTemplatePrivilege) {
            RoleTemplatePrivilege p = (RoleTemplatePrivilege) value;
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleId()), p.getPath(), str(p.getPage()), str(p.getWrite()),
                    str(p.getDesign()), p instanceof CustomRoleTemplatePrivilege ? ((CustomRoleTemplatePrivilege) p).getRoleName() : null});
        }
        if (value instanceof RoleDataConnectionPrivilege) {
            RoleDataConnectionPrivilege p = (RoleDataConnectionPrivilege) value;
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleId()), p.getName(), str(p.getView()),
                    p instanceof CustomRoleDataConnectionPrivilege ? ((CustomRoleDataConnectionPrivilege) p).getRoleName() : null});
        }
        if (value instanceof RoleDepAndCRolePrivilege) {
            RoleDepAndCRolePrivilege p = (RoleDepAndCRolePrivilege) value;
            return Arrays.asList(new Object[]{str(p.getId()), str(p.getRoleid()), Integer.valueOf(p.getType()), str(p.getDeporcroleid()),
                    p instanceof CustomRoleDepAndCRolePrivilege ? ((CustomRoleDepAndCRolePrivilege) p).getRoleName() : null});
        }
        if (value instanceof TableDataFavoriteNode) {
            TableDataFavoriteNode f = (TableDataFavoriteNode) value;
            return Arrays.asList(new Object[]{str(f.getId()), f.getUserName(), Integer.valueOf(f.getType()), str(f.getEntryid())});
        }
        if (value instanceof TableDataTask) {
            TableDataTask t = (TableDataTask) value;
            // taskinfoid stays a Long, as the TASK layout declares.
            return Arrays.asList(new Object[]{str(t.getId()), t.getUserName(), Long.valueOf(t.getTaskInfoId())});
        }
        if (value instanceof TableDataADHOCReportNode) {
            TableDataADHOCReportNode a = (TableDataADHOCReportNode) value;
            // createtime stays a Date here, while the BI table keeps its times as strings of
            // milliseconds.
            return Arrays.asList(new Object[]{str(a.getId()), a.getUserName(), a.getPath(), a.getReportName(), a.getCreateTime(),
                    a.getDescription()});
        }
        if (value instanceof TableDataBIReportNode) {
            TableDataBIReportNode b = (TableDataBIReportNode) value;
            // The BI type cell is always null. A missing create or modify time is written as the
            // current time.
            return Arrays.asList(new Object[]{str(b.getId()), b.getUserName(), b.getPath(), b.getReportName(), time(b.getCreateTime()),
                    time(b.getModifyTime()), null, b.getDescription()});
        }
        if (value instanceof TableDataBISharedReportNode) {
            TableDataBISharedReportNode s = (TableDataBISharedReportNode) value;
            return Arrays.asList(new Object[]{str(s.getId()), str(s.getTemplateId()), str(s.getUserId())});
        }
        return null;
    }

    private static String time(Date date) {
        // Milliseconds as text: new Date(1500) gives "1500". A null date takes the time of the
        // call.
        return String.valueOf(date == null ? new Date().getTime() : date.getTime());
    }

    public EmbeddedTableData getSRoleTableData() {
        return getTable("SRole", SROLE);
    }

    public EmbeddedTableData getSRole_UserTableData() {
        return getTable("SRole_User", SROLE_USER);
    }

    public EmbeddedTableData getSRolePrivilegeTableData() {
        return getTable("SRoleEntry", ENTRY_PRIVILEGE);
    }

    public EmbeddedTableData getSRoleESPrivilegeTableData() {
        return getTable("SRoleES", ES_PRIVILEGE);
    }

    public EmbeddedTableData getSRole_ModuleTableData() {
        return getTable("SRoleModule", MODULE_PRIVILEGE);
    }

    public EmbeddedTableData getCustomRoleDepAndCRolePrivilegeTableData() {
        return getTable("SRoleDepAndCRole", DEPANDCROLE_PRIVILEGE);
    }

    public EmbeddedTableData getSRoleTemplatePrivilegeTableData() {
        return getTable("SRoleTemplate", TEMPLATE_PRIVILEGE);
    }

    public EmbeddedTableData getSRoleDataConnectionPrivilegeTableData() {
        return getTable("SRoleConnection", CONNECTION_PRIVILEGE);
    }

    public EmbeddedTableData getJRoleTableData() {
        return getTable("JRole", JROLE);
    }

    public EmbeddedTableData getJRolePrivilegeTableData() {
        return getTable("JRoleEntry", ENTRY_PRIVILEGE);
    }

    public EmbeddedTableData getJRoleESPrivilegeTableData() {
        return getTable("JRoleES", ES_PRIVILEGE);
    }

    public EmbeddedTableData getJRole_ModuleTableData() {
        return getTable("JRoleModule", MODULE_PRIVILEGE);
    }

    public EmbeddedTableData getCompanyRoleDepAndCRolePrivilegeTableData() {
        return getTable("JRoleDepAndCRole", DEPANDCROLE_PRIVILEGE);
    }

    public EmbeddedTableData getJRoleTemplatePrivilegeTableData() {
        return getTable("JRoleTemplate", TEMPLATE_PRIVILEGE);
    }

    public EmbeddedTableData getJRoleDataConnectionPrivilegeTableData() {
        return getTable("JRoleConnection", CONNECTION_PRIVILEGE);
    }

    public EmbeddedTableData getCustomRoleTableDataByPlateName(String plateName) {
        return getTable(PLATE_PREFIX_S + plateName, ENTRY_PRIVILEGE);
    }

    public EmbeddedTableData getCompanyRoleTableDataByPlateName(String plateName) {
        return getTable(PLATE_PREFIX_J + plateName, ENTRY_PRIVILEGE);
    }

    public EmbeddedTableData getFavoriteNodeTableData() {
        return getTable("Favorite", FAVORITE);
    }

    public EmbeddedTableData getTaskTabledata() {
        return getTable("Task", TASK);
    }

    public EmbeddedTableData getADHOCReportTabledata() {
        return getTable("ADHOCReport", ADHOC);
    }

    public EmbeddedTableData getBIReportTabledata() {
        return getTable("BIReport", BIREPORT);
    }

    public EmbeddedTableData getBISharedReportTableData() {
        return getTable("BISharedReport", BISHARED);
    }

    public void writeSRoleTableData(Iterator entries) {
        writeTable("SRole", SROLE, entries);
    }

    public void writeSRole_UserTableData(Iterator entries) {
        writeTable("SRole_User", SROLE_USER, entries);
    }

    public void writeJRoleTableData(Iterator entries) {
        writeTable("JRole", JROLE, entries);
    }

    public void writeSRoleEnrtyPrivilegeTableData(Iterator entries) {
        writeTable("SRoleEntry", ENTRY_PRIVILEGE, entries);
    }

    public void writeJRoleEnrtyPrivilegeTableData(Iterator entries) {
        writeTable("JRoleEntry", ENTRY_PRIVILEGE, entries);
    }

    public void writeSRoleESPrivilegeTableData(Iterator entries) {
        writeTable("SRoleES", ES_PRIVILEGE, entries);
    }

    public void writeJRoleESPrivilegeTableData(Iterator entries) {
        writeTable("JRoleES", ES_PRIVILEGE, entries);
    }

    public void writeSRole_ModulePrivilegeTableData(Iterator entries) {
        writeTable("SRoleModule", MODULE_PRIVILEGE, entries);
    }

    public void writeJRole_ModulePrivilegeTableData(Iterator entries) {
        writeTable("JRoleModule", MODULE_PRIVILEGE, entries);
    }

    public void writeSRoleTemplatePrivilegeTableData(Iterator entries) {
        writeTable("SRoleTemplate", TEMPLATE_PRIVILEGE, entries);
    }

    public void writeJRoleTemplatePrivilegeTableData(Iterator entries) {
        writeTable("JRoleTemplate", TEMPLATE_PRIVILEGE, entries);
    }

    public void writeSRoleDataConnectionPrivilegeTableData(Iterator entries) {
        writeTable("SRoleConnection", CONNECTION_PRIVILEGE, entries);
    }

    public void writeJRoleDataConnectionPrivilegeTableData(Iterator entries) {
        writeTable("JRoleConnection", CONNECTION_PRIVILEGE, entries);
    }

    public void writeCustomRoleDepAndCRolePrivilegeTableData(Iterator entries) {
        writeTable("SRoleDepAndCRole", DEPANDCROLE_PRIVILEGE, entries);
    }

    public void writeCompanyRoleDepAndCRolePrivilegeTableData(Iterator entries) {
        writeTable("JRoleDepAndCRole", DEPANDCROLE_PRIVILEGE, entries);
    }

    public void writeSRole_PlatePrivilegeTableData(Iterator entries, String plateName) {
        writeTable(PLATE_PREFIX_S + plateName, ENTRY_PRIVILEGE, entries);
    }

    public void writeJRole_PlatePrivilegeTableData(Iterator entries, String plateName) {
        writeTable(PLATE_PREFIX_J + plateName, ENTRY_PRIVILEGE, entries);
    }

    public void writeTableDataFavoriteMap(Iterator entries) {
        writeTable("Favorite", FAVORITE, entries);
    }

    public void writeTaskMap(Iterator entries) {
        writeTable("Task", TASK, entries);
    }

    public void writeTableDataADHOCReportMap(Iterator entries) {
        writeTable("ADHOCReport", ADHOC, entries);
    }

    public void writeTableDataBIReportMap(Iterator entries) {
        writeTable("BIReport", BIREPORT, entries);
    }

    public void writeTableDataBISharedReportMap(Iterator entries) {
        writeTable("BISharedReport", BISHARED, entries);
    }

    // ---------------------------------------------------------------- JSON and XML

    /**
     * {"dsName", the column indexes "username", "password", "department", "post", "role", "name",
     * "email", "mobile", and "encrypt" / "myencrypt" of the password validator}.
     */
    public JSONObject createJSON() throws Exception {
        // Starts from the validator's JSON, so encrypt and myencrypt sit in the same object as the
        // dataset settings.
        JSONObject jo = pv.toJSONObject();
        jo.put("dsName", dsName);
        jo.put("username", userNameIndex);
        jo.put("password", passwordIndex);
        jo.put("department", departmentIndex);
        jo.put("post", postIndex);
        jo.put("role", roleIndex);
        jo.put("name", nameIndex);
        jo.put("email", emailIndex);
        jo.put("mobile", mobileIndex);
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        // A missing dsName keeps the current name, but every missing index resets to -1.
        dsName = jo.optString("dsName", dsName);
        userNameIndex = jo.optInt("username", -1);
        passwordIndex = jo.optInt("password", -1);
        departmentIndex = jo.optInt("department", -1);
        postIndex = jo.optInt("post", -1);
        roleIndex = jo.optInt("role", -1);
        nameIndex = jo.optInt("name", -1);
        emailIndex = jo.optInt("email", -1);
        mobileIndex = jo.optInt("mobile", -1);
        // A missing or unknown encrypt value gives the plain validator.
        int encrypt = jo.optInt("encrypt", 0);
        if (encrypt == 1) {
            ClassPasswordValidator cpv = new ClassPasswordValidator();
            cpv.setClassName(jo.optString("myencrypt", StringUtils.EMPTY));
            pv = cpv;
        } else if (encrypt == 2) {
            pv = new MessageDigestPasswordValidator();
        } else {
            pv = new PasswordValidator();
        }
    }

    public void readXML(XMLableReader reader) {
        // Only child nodes are read, one tag at a time; tags not named here are ignored.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (ComparatorUtils.equals(ATTR_TAG, tag)) {
            // Missing attributes give a null name and -1 indexes, replacing what was set before.
            dsName = reader.getAttrAsString("dsName", null);
            userNameIndex = reader.getAttrAsInt("username", -1);
            passwordIndex = reader.getAttrAsInt("password", -1);
            departmentIndex = reader.getAttrAsInt("department", -1);
            postIndex = reader.getAttrAsInt("post", -1);
            roleIndex = reader.getAttrAsInt("role", -1);
            nameIndex = reader.getAttrAsInt("name", -1);
            emailIndex = reader.getAttrAsInt("email", -1);
            mobileIndex = reader.getAttrAsInt("mobile", -1);
        } else if (ComparatorUtils.equals(PV_TAG, tag)) {
            String className = reader.getAttrAsString("class", null);
            try {
                // Any failure here, such as a missing class attribute or a class that is not a
                // validator, is logged and the current validator is kept.
                PasswordValidator read = (PasswordValidator) GeneralUtils.classForName(className).newInstance();
                reader.readXMLObject(read);
                pv = read;
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        } else if (ComparatorUtils.equals(TABLE_TAG, tag)) {
            String name = reader.getAttrAsString("name", null);
            // A SyncTable without a name is skipped. A table read here replaces any kept table of
            // the same name.
            if (name != null) {
                EmbeddedTableData table = new EmbeddedTableData();
                reader.readXMLObject(table);
                synchronized (tables) {
                    tables.put(name, table);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(ATTR_TAG);
        // The dsName attribute is left out when null, and readXML then reads it back as null.
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        // These attribute names must match the ones readXML reads.
        writer.attr("username", userNameIndex).attr("password", passwordIndex).attr("department", departmentIndex)
                .attr("post", postIndex).attr("role", roleIndex).attr("name", nameIndex).attr("email", emailIndex)
                .attr("mobile", mobileIndex);
        writer.end();
        writer.startTAG(PV_TAG).attr("class", pv.getClass().getName());
        pv.writeXML(writer);
        writer.end();
        // Written under the tables lock, so no table is swapped in while the map is walked. The
        // order of the tables follows the HashMap.
        synchronized (tables) {
            for (Iterator it = tables.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                writer.startTAG(TABLE_TAG).attr("name", (String) entry.getKey());
                ((EmbeddedTableData) entry.getValue()).writeXML(writer);
                writer.end();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy that shares the same tables map and validator with this one.
        return super.clone();
    }
}
