/*
 * Keeps an in-memory cache of users, departments, posts, custom roles, company roles, their
 * privileges, favorites, tasks and BI and ad hoc report nodes. The data comes from the embedded
 * tables of TableDataDAOControl and from a configured user table data source. reinit clears and
 * reloads the maps in a fixed order while holding the tdUser_idListMap monitor: custom roles
 * first, then users (which also reads stored company roles and writes them back), then company
 * role privileges and the per-entity stores. Lookups scan the maps and either return cached
 * objects, clones or freshly built beans. Mutators change a map and then pass that whole map's
 * entry iterator to TableDataDAOControl so the backing table is rewritten. New ids are the lowest
 * free positive key, except roles taken from the user table, which count down from
 * SYNCROLEIDSTARTINGID.
 */
package com.fr.fs.cache.tabledata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.bi.fs.BIReportNode;
import com.fr.bi.fs.TableDataBIReportNode;
import com.fr.bi.fs.TableDataBISharedReportNode;
import com.fr.data.dao.ClassArrayKey;
import com.fr.data.dao.DAOBean;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.RecursionDataModel;
import com.fr.data.impl.RecursionTableData;
import com.fr.file.DatasourceManager;
import com.fr.fs.FSContext;
import com.fr.fs.PlateFactory;
import com.fr.fs.adhoc.ADHOCReportNode;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CompanyRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CompanyRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CompanyRoleESPrivilege;
import com.fr.fs.base.entity.CompanyRoleEntryPrivilege;
import com.fr.fs.base.entity.CompanyRoleModulePrivilege;
import com.fr.fs.base.entity.CompanyRoleTemplatePrivilege;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleDataConnectionPrivilege;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleESPrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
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
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.Job;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TableDataSyncDB {
    /**
     * Parent id given to every department built from the user table before its real parent is
     * known; non-recursive departments keep it, and recursive departments whose parent never loads
     * are reset to it after all rows are read.
     */
    private static final long DEFAULT_PID = -1;
    /**
     * First id handed to roles created from the role column of the user table; generateNegativeID
     * counts down from here, and every isSameRole overload treats a role id at or below this value
     * as such a synced role and matches privileges by role name.
     */
    public static final long SYNCROLEIDSTARTINGID = -1000;
    /**
     * Created lazily by getInstance and dropped by release; a later getInstance then builds a new,
     * empty cache that needs reinit before lookups return anything.
     */
    private static TableDataSyncDB instance;
    /**
     * Pseudo-department with id 0 and parent -2 that addDepartOrPostAll registers on each user
     * load; every post seen for the first time is paired with it through saveDepartmentPost, so
     * each post gets a company role spanning all departments.
     */
    private static Department ALL_DEPARTMENT = new Department(new Long(0), FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, "", -2);

    // role tabledata
    private Map deparIdMap = new HashMap(); //Long
    /**
     * Values that genIdFromString may not return as a parsed number: department ids recorded by
     * saveDepartmentPost (including 0 for ALL_DEPARTMENT) and the synthetic ids genIdFromString
     * generates. Neither this set nor deparIdMap is cleared by clearUserMap or reinit, so
     * string-to-id mappings persist across reloads for the life of the instance.
     */
    private Set excludeIdMap = new HashSet(); //Long

    /**
     * User name to numeric user id; entries are only added, never removed, so the same user name
     * keeps the same id across reloads while this instance lives.
     */
    private Map unrepeatUseridMap = new HashMap(); //User name Long(userid)
    /**
     * Company role ids already in use, seeded from stored rows by initCompanyRole and extended by
     * saveDepartmentPost; generateCompanyRoleID returns the smallest positive value not in it.
     */
    private Set companyRoleIdGen = new HashSet();

    /**
     * Besides holding users by id, this map's monitor serialises reinit, initUser and the lazy
     * cache fill in findUserAndPostIterator.
     */
    private Map tdUser_idListMap = new Hashtable(); //Long(userid) TableDataUser
    private Map tdUser_NameListMap = new Hashtable(); //User name TableDataUser

    private Map dp_idMap = new Hashtable(); //Long(depid) Department
    private Map dp_nameMap = new Hashtable(); //Department name Department
    /**
     * Post name to post id; ids follow the order of first appearance, and because
     * addDepartOrPostAll inserts the all-post right after the map is cleared, that post always
     * receives id 0.
     */
    private Map id_postMap = new Hashtable();//Post name Long(postid)

    /**
     * Holds both roles read from the stored role table (positive ids) and roles created from the
     * user table's role column (negative ids); customRoleNameListMap indexes the same objects by
     * name.
     */
    private Map customRoleIDListMap = new Hashtable();//Long(SRoleid) Custom Role
    private Map customRoleNameListMap = new Hashtable();//Custom Role name
    // userList
    private Map customRoleUserIDMap = new Hashtable();//Long(SRoleUserid) SRole_User

    // entry privilege
    private Map customRolePrivilegeIDMap = new Hashtable();
    // es privilege
    private Map customRoleESPrivilegeIDMap = new Hashtable();
    //module privilege
    private Map customRoleModuleIDMap = new Hashtable();
    //plateName->privilegeid->privilege
    private Map customRolePlateIDMap = new HashMap();
    //dep and crole
    private Map customRoleDepAndCRoleIDMap = new HashMap();
    //Template privilege
    private Map customRoleTemplateIDMap = new HashMap();
    //DataConnection privilege
    private Map customRoleDataConnectionIDMap = new HashMap();


    /**
     * Raw stored company role rows, used by saveDepartmentPost only to find an existing id for a
     * department mark value and post pair.
     */
    private Map tmpCompanyRoleIDListMap = new Hashtable();//companyRoleID TableDataJRole read from the stored table
    /**
     * Company roles rebuilt on each user load, one per department and post pair seen, reusing
     * stored ids when saveDepartmentPost finds a match; this is the map written back and used by
     * every company role lookup.
     */
    private Map companyRoleIDListMap = new Hashtable();//companyRoleID TableDataJRole with dpMarkValue
    // privilege
    private Map companyRolePrivilegeIDMap = new Hashtable();
    //es privilege
    private Map companyRoleESPrivilegeIDMap = new Hashtable();
    //module privilege
    private Map companyRoleModuleIDMap = new Hashtable();
    //plateName->privilegeid->privilege
    private Map companyRolePlateIDMap = new HashMap();
    //dep and crole
    private Map companyRoleDepAndCRoleIDMap = new HashMap();
    //Template privilege
    private Map companyRoleTemplateIDMap = new HashMap();
    //DataConnection privilege
    private Map companyRoleDataConnectionIDMap = new HashMap();


    private Map tdFavorite_idMap = new Hashtable();//Long(favoriteid) TableDataFavoriteNode
    private Map tdTask_idMap = new Hashtable();//Long(taskid) TableDataTask

    private Map tdADHOCReport_idMap = new Hashtable();//Long(adhocreportid) TableDataADHOCReportNode
    private Map tdBIReport_idMap = new Hashtable();//Long(biReportId) TableDataBIReportNode
    private Map tdBISharedReport_idMap = new Hashtable();//Long(shareid) TableDataBISharedReportNode

    // role relation object
    private Map<Long, Set<RelationObject>> roleObjSet_idMap = new Hashtable<Long, Set<RelationObject>>(); //Long(DepId) userAndPostSet
    /**
     * Both relation maps cache, per department id, the post and user relation objects built by
     * findDeptRoleSet, one for cloned and one for uncloned relations; they are filled on demand
     * and cleared by reinit.
     */
    private Map<Long, Set<RelationObject>> roleNonObjSet_idMap = new Hashtable<Long, Set<RelationObject>>(); //Long(DepId) userAndPostSet

    /**
     * Static, so the throttle in checkReInit is shared with any instance created after release;
     * zero means no reload has happened yet.
     */
    private static volatile long reInitTime;
    private final Object lock = new Object();
    /**
     * Minimum gap in milliseconds between reloads triggered by checkReInit, i.e. at most one
     * reload every 10 seconds.
     */
    private long initGapTime = 10000;

    /**
     * Ids of recursive departments whose parent id was not yet in dp_idMap when their row was
     * read; after all rows are loaded these are rechecked, because a parent can appear on a later
     * row.
     */
    private Set noPidDepSet = new HashSet();

    private TableDataSyncDB() {
    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances.
     */
    public synchronized static TableDataSyncDB getInstance() {
        if (instance == null) {
            instance = new TableDataSyncDB();
        }
        return instance;
    }

    /**
     * The order matters: initCustomRole must run before initUser, because initUser adds roles from
     * the user table into customRoleIDListMap and allocates their negative ids against what is
     * already there. The per-entity init methods only load when their map is empty, so each map is
     * cleared immediately before its init call. The plate privilege maps are not touched here;
     * initRolePlateIDMap reloads them separately.
     */
    public void reinit() throws Exception {
        synchronized (tdUser_idListMap) {
            //sRole
            customRoleIDListMap.clear();
            customRoleNameListMap.clear();
            customRoleUserIDMap.clear();
            customRolePrivilegeIDMap.clear();
            customRoleESPrivilegeIDMap.clear();
            customRoleModuleIDMap.clear();
            customRoleDepAndCRoleIDMap.clear();
            customRoleTemplateIDMap.clear();
            customRoleDataConnectionIDMap.clear();

            // initCustomRole does not clear its target maps itself, so the clears above are what
            // keep stale roles and privileges from surviving a reload.
            initCustomRole();
            //user
            initUser();
            //jRole
            companyRolePrivilegeIDMap.clear();
            companyRoleESPrivilegeIDMap.clear();
            companyRoleModuleIDMap.clear();
            companyRoleDepAndCRoleIDMap.clear();
            companyRoleTemplateIDMap.clear();
            companyRoleDataConnectionIDMap.clear();

            initCompanyRolePrivilege();

            // Dropping the per-department relation caches forces findUserAndPostIterator to
            // rebuild them from the reloaded users and jobs.
            roleObjSet_idMap.clear();
            roleNonObjSet_idMap.clear();
            tdFavorite_idMap.clear();
            initFavorite();

            tdADHOCReport_idMap.clear();
            initADHOCReport();

            tdBIReport_idMap.clear();
            initBIReport();


            tdBISharedReport_idMap.clear();
            initBISharedReport();

            tdTask_idMap.clear();
            initTask();
        }

    }

    /**
     * Rebuilds the per-plate privilege maps, replacing each plate's previous map with a fresh one
     * built from that plate's table; both passes call initRole_privilege with true, so rows become
     * CompanyRoleEntryPrivilege objects and the role name column is not read.
     */
    public void initRolePlateIDMap() {
        synchronized (customRolePlateIDMap) {

            // Plate names come from PlateFactory; a plate whose name is no longer returned keeps
            // whatever map it had before.
            Iterator plateNameIterator = PlateFactory.plateNameIterator();
            while (plateNameIterator.hasNext()) {
                String plateName = plateNameIterator.next().toString();
                Map role_plateIDMap = new HashMap();
                EmbeddedTableData embeddedTableData = TableDataDAOControl.getInstance().getCustomRoleTableDataByPlateName(plateName);
                initRole_privilege(embeddedTableData, role_plateIDMap, true);
                customRolePlateIDMap.put(plateName, role_plateIDMap);
            }
        }
        synchronized (companyRolePlateIDMap) {
            Iterator plateNameIterator = PlateFactory.plateNameIterator();
            while (plateNameIterator.hasNext()) {
                String plateName = plateNameIterator.next().toString();
                Map role_plateIDMap = new HashMap();
                EmbeddedTableData embeddedTableData = TableDataDAOControl.getInstance().getCompanyRoleTableDataByPlateName(plateName);
                initRole_privilege(embeddedTableData, role_plateIDMap, true);
                companyRolePlateIDMap.put(plateName, role_plateIDMap);
            }
        }
    }


    /**
     * Loads ad hoc report nodes only when the map is empty. Columns are 0 id, 1 owner user name, 2
     * path, 3 report name and 5 description; column 4 is not read. There is no per-row guard, so a
     * row whose id does not parse throws out of the method and stops the load.
     */
    private void initADHOCReport() {
        synchronized (tdADHOCReport_idMap) {
            if (tdADHOCReport_idMap.isEmpty()) {
                EmbeddedTableData embeddedTableData =
                        TableDataDAOControl.getInstance().getADHOCReportTabledata();
                int rowCount = embeddedTableData.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Long ADHOCReportId = new Long(embeddedTableData.getValueAt(i, 0).toString());
                    TableDataADHOCReportNode tableDataADHOCReportNode = new TableDataADHOCReportNode(ADHOCReportId.longValue());
                    tableDataADHOCReportNode.setUserName(embeddedTableData.getValueAt(i, 1).toString());
                    tableDataADHOCReportNode.setPath(embeddedTableData.getValueAt(i, 2).toString());
                    tableDataADHOCReportNode.setReportName(embeddedTableData.getValueAt(i, 3).toString());
                    Object isCalc = embeddedTableData.getValueAt(i, 5);
                    // The stored table can report a missing value as Primitive.NULL rather than
                    // null, so both are treated as no description.
                    if (isCalc != Primitive.NULL && isCalc != null) {
                        tableDataADHOCReportNode.setDescription(isCalc.toString());
                    }
                    tdADHOCReport_idMap.put(ADHOCReportId, tableDataADHOCReportNode);
                }
            }
        }
    }

    /**
     * Loads BI report nodes only when the map is empty, with columns 0 id, 1 owner, 2 path, 3
     * name, 4 and 5 times, 7 description. Each row is wrapped in its own try, so a bad row is
     * logged and skipped while the remaining rows still load.
     */
    private void initBIReport() {
        synchronized (tdBIReport_idMap) {
            if (tdBIReport_idMap.isEmpty()) {
                EmbeddedTableData embeddedTableData =
                        TableDataDAOControl.getInstance().getBIReportTabledata();
                int rowCount = embeddedTableData.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    try {
                        Long biReportId = new Long(embeddedTableData.getValueAt(i, 0).toString());
                        TableDataBIReportNode tableDataBIReportNode = new TableDataBIReportNode(biReportId.longValue());
                        tableDataBIReportNode.setUserName(embeddedTableData.getValueAt(i, 1).toString());
                        tableDataBIReportNode.setPath(embeddedTableData.getValueAt(i, 2).toString());
                        tableDataBIReportNode.setReportName(embeddedTableData.getValueAt(i, 3).toString());

                        // Columns 4 and 5 must hold strings of epoch milliseconds; the cast and
                        // Long.parseLong fail otherwise, sending that row to the catch block.
                        tableDataBIReportNode.setCreateTime(new Date(Long.parseLong((String) embeddedTableData.getValueAt(i, 4))));
                        tableDataBIReportNode.setModifyTime(new Date(Long.parseLong((String) embeddedTableData.getValueAt(i, 5))));

                        Object description = embeddedTableData.getValueAt(i, 7);
                        if (description != Primitive.NULL && description != null) {
                            tableDataBIReportNode.setDescription(description.toString());
                        }
                        tdBIReport_idMap.put(biReportId, tableDataBIReportNode);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                }
            }
        }
    }


    /**
     * Loads BI sharing rows (share id, template id, user id) only when the map is empty; as in
     * initBIReport, a row that fails to parse is logged and skipped.
     */
    private void initBISharedReport() {
        synchronized (tdBISharedReport_idMap) {
            if (tdBISharedReport_idMap.isEmpty()) {
                EmbeddedTableData embeddedTableData =
                        TableDataDAOControl.getInstance().getBISharedReportTableData();
                int rowCount = embeddedTableData.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    try {
                        Long biSharedReportId = new Long(embeddedTableData.getValueAt(i, 0).toString());
                        TableDataBISharedReportNode tableDataBIReportNode = new TableDataBISharedReportNode(biSharedReportId);
                        tableDataBIReportNode.setTemplateId(new Long(embeddedTableData.getValueAt(i, 1).toString()));
                        tableDataBIReportNode.setUserId(new Long(embeddedTableData.getValueAt(i, 2).toString()));

                        tdBISharedReport_idMap.put(biSharedReportId, tableDataBIReportNode);
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }

                }
            }
        }
    }


    /**
     * Loads favorites only when the map is empty; column 2 must already be an Integer because it
     * is cast rather than parsed, and column 3 is parsed from its string form into the entry id.
     */
    private void initFavorite() {
        synchronized (tdFavorite_idMap) {
            if (tdFavorite_idMap.isEmpty()) {
                EmbeddedTableData embeddedTableData =
                        TableDataDAOControl.getInstance().getFavoriteNodeTableData();
                int rowCount = embeddedTableData.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Long favoriteId = new Long(embeddedTableData.getValueAt(i, 0).toString());
                    TableDataFavoriteNode tableDataFavoriteNode = new TableDataFavoriteNode(favoriteId.longValue());
                    tableDataFavoriteNode.setUserName(embeddedTableData.getValueAt(i, 1).toString());
                    tableDataFavoriteNode.setType((Integer) embeddedTableData.getValueAt(i, 2));
                    tableDataFavoriteNode.setEntryid(Long.parseLong(embeddedTableData.getValueAt(i, 3).toString()));
                    tdFavorite_idMap.put(favoriteId, tableDataFavoriteNode);
                }

            }
        }
    }


    /**
     * Loads task links only when the map is empty; column 2 must already be a Long because it is
     * cast directly into the task info id.
     */
    private void initTask() {
        synchronized (tdTask_idMap) {
            if (tdTask_idMap.isEmpty()) {
                EmbeddedTableData embeddedTableData =
                        TableDataDAOControl.getInstance().getTaskTabledata();
                int rowCount = embeddedTableData.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Long taskID = new Long(embeddedTableData.getValueAt(i, 0).toString());
                    TableDataTask tableDataTask = new TableDataTask();
                    tableDataTask.setId(taskID);
                    tableDataTask.setUserName(embeddedTableData.getValueAt(i, 1).toString());
                    tableDataTask.setTaskInfoId((Long) embeddedTableData.getValueAt(i, 2));
                    tdTask_idMap.put(taskID, tableDataTask);
                }
            }
        }

    }

    /**
     * Clears every map that initUser rebuilds; unrepeatUseridMap, deparIdMap and excludeIdMap are
     * kept so user ids and department ids stay stable across reloads.
     */
    private void clearUserMap() {
        tdUser_idListMap.clear();
        tdUser_NameListMap.clear();
        dp_idMap.clear();
        dp_nameMap.clear();
        id_postMap.clear();
        tmpCompanyRoleIDListMap.clear();
        companyRoleIDListMap.clear();
        companyRoleIdGen.clear();
        this.noPidDepSet.clear();

    }

    /**
     * Rebuilds users from the configured user table. Stored company roles are read first so
     * saveDepartmentPost can reuse their ids, then the all-department and all-post pair is
     * registered, then each row becomes a TableDataUser with its department, post and role. Rows
     * repeating a user name are merged into the first one. At the end every company role, reused
     * or new, is written back through writeJRoleTableData.
     */
    private void initUser() throws Exception {
        synchronized (tdUser_idListMap) {
            clearUserMap();
            initCompanyRole();
            addDepartOrPostAll();
            // clearUserMap has just emptied the user map, so in practice this gate depends on
            // hasSetTableDataSync; without a configured sync only the all-department and all-post
            // entries exist.
            if (tdUser_idListMap.isEmpty() && TableDataDAOControl.getInstance().hasSetTableDataSync()) {
                //When tableData is set, load into the cache.
                TableData tableData = DatasourceManager.getInstance().getTableData(
                        TableDataDAOControl.getInstance().getDsName());
                // Column indices come from configuration, and -1 means the column is not mapped;
                // the user name and password indices are used without such a check, so they must
                // be mapped.
                int userName_idx = TableDataDAOControl.getInstance().getUserNameIndex();
                int pw_idx = TableDataDAOControl.getInstance().getPasswordIndex();
                int department_idx = TableDataDAOControl.getInstance().getDepartmentIndex();
                int post_idx = TableDataDAOControl.getInstance().getPostIndex();
                int sRole_idx = TableDataDAOControl.getInstance().getRoleIndex();
                int name_idx = TableDataDAOControl.getInstance().getNameIndex();
                int email_idx = TableDataDAOControl.getInstance().getEmailIndex();
                int mobile_idx = TableDataDAOControl.getInstance().getMobileIndex();
                boolean hasName_idx = false;
                boolean hasEmail_idx = false;
                boolean hasMobile_idx = false;
                boolean hasSRole_idx = false;
                boolean hasPost_idx = false;
                boolean hasDepartment_idx = false;
                if (name_idx > -1) {
                    hasName_idx = true;
                }
                if (email_idx > -1) {
                    hasEmail_idx = true;
                }
                if (mobile_idx > -1) {
                    hasMobile_idx = true;
                }
                if (sRole_idx > -1) {
                    hasSRole_idx = true;
                }
                if (post_idx > -1) {
                    hasPost_idx = true;
                }
                if (department_idx > -1) {
                    hasDepartment_idx = true;
                }
                // The whole table is evaluated once with a fresh calculator; the recursion flag
                // decides how department ids are derived below.
                DataModel dataModel = tableData.createDataModel(Calculator.createCalculator());
                boolean isRecursionTableData = tableData instanceof RecursionTableData;
                int rowCount = dataModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Object pw = dataModel.getValueAt(i, pw_idx);
                    String un = dataModel.getValueAt(i, userName_idx).toString();
                    // generateUnreportUserid returns the same id for a name seen in an earlier row
                    // or reload; a null password becomes an empty string.
                    TableDataUser tableDataUser = new TableDataUser(generateUnreportUserid(un), un, pw == null ? "" : pw.toString());
                    if (hasName_idx) {
                        Object nameObj = dataModel.getValueAt(i, name_idx);
                        tableDataUser.setName(nameObj == null ? "" : nameObj.toString());
                    }
                    if (hasEmail_idx) {
                        Object emailObj = dataModel.getValueAt(i, email_idx);
                        tableDataUser.setEmail(emailObj == null ? "" : emailObj.toString());
                    }
                    if (hasMobile_idx) {
                        Object mobileObj = dataModel.getValueAt(i, mobile_idx);
                        tableDataUser.setMobile(mobileObj == null ? "" : mobileObj.toString());

                    }

                    // Department and post are recorded only when both columns are mapped and both
                    // cells on this row are non-null; otherwise the user gets no job from this
                    // row.
                    if (hasDepartment_idx && hasPost_idx) {
                        Object dpObj = dataModel.getValueAt(i, department_idx);
                        Object postObj = dataModel.getValueAt(i, post_idx);
                        if (dpObj != null && postObj != null) {
                            String dp = dpObj.toString();
                            String post = postObj.toString();

                            Department department = new Department(dp, "", DEFAULT_PID);
                            String dpMarkValue = dp;
                            // For a recursive table the mark field value identifies the department
                            // and initRecursionTableDataDepartment derives its id and parent id;
                            // the department is put again for each row, so a later row with the
                            // same id replaces the earlier object.
                            if (isRecursionTableData) {
                                dpMarkValue = dataModel.getValueAt(i, ((RecursionTableData) tableData).getMarkFieldIndex()).toString();
                                initRecursionTableDataDepartment(department, (RecursionTableData) tableData,
                                        (RecursionDataModel) dataModel, i);
                                // The parent may only appear on a later row, so the id is just
                                // noted here and checked again once all rows are read.
                                if (dp_idMap.get(department.getPid()) == null){
                                    this.noPidDepSet.add(department.getId());
                                }
                                dp_idMap.put(department.getId(), department);
                                dp_nameMap.put(department.getName(), department);
                                saveDepartmentPost(department, dpMarkValue, FSConstants.COMPANYROLE.POST_ALL_NAME);

                            } else {
                                // Flat tables number departments by the size of dp_idMap.
                                // ALL_DEPARTMENT already holds key 0, so for rows Sales, Sales, HR
                                // the first Sales gets 1, the second reuses it by name, and HR
                                // gets 2.
                                if (!dp_nameMap.containsKey(dp)) {

                                    department.setId(new Long(dp_idMap.size()));

                                    dp_idMap.put(department.getId(), department);
                                    dp_nameMap.put(department.getName(), department);
                                    saveDepartmentPost(department, dpMarkValue, FSConstants.COMPANYROLE.POST_ALL_NAME);
                                } else {
                                    department = (Department) dp_nameMap.get(dp);
                                }
                            }
                            // Posts are numbered by order of first appearance after the all-post
                            // (id 0); a new post also gets a company role with ALL_DEPARTMENT,
                            // marked by the all-department name.
                            if (!id_postMap.containsKey(post)) {
                                id_postMap.put(post, new Long(id_postMap.size()));
                                saveDepartmentPost(ALL_DEPARTMENT, FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, post);
                            }
                            // Registers the role for this exact department and post pair;
                            // saveDepartmentPost makes a new map entry each call but reuses a
                            // stored id when one matches.
                            saveDepartmentPost(department, dpMarkValue, post);
                            tableDataUser.setDepartmentValue(dp);
                            tableDataUser.setDepartmentPid(department.getPid());
                            tableDataUser.setPostValue(post);
                            tableDataUser.addJob(dp, post, department.getPid());
                        }
                    }
                    // A non-blank role name becomes a custom role if no role of that name is known
                    // yet; the negative id is computed before the name check but used only for a
                    // new name. With no earlier synced roles, the first new name gets -1000 and
                    // the next -1001.
                    if (hasSRole_idx) {
                        Object simpleRoleObj = dataModel.getValueAt(i, sRole_idx);
                        if (simpleRoleObj != null) {
                            String simpleRole = simpleRoleObj.toString();
                            if (StringUtils.isNotBlank(simpleRole)) {
                                CustomRole tmprole = new CustomRole(simpleRole, null);
                                long sId = generateNegativeID(customRoleIDListMap);
                                if (!customRoleNameListMap.containsKey(simpleRole)) {
                                    tmprole.setId(sId);

                                    customRoleIDListMap.put(sId, tmprole);
                                    customRoleNameListMap.put(simpleRole, tmprole);
                                } else {
                                    tmprole = (CustomRole) customRoleNameListMap.get(simpleRole);
                                }
                                // Each row with a role adds a membership row with the lowest free
                                // positive id, linking the role to this row's user name.
                                long uId = generateID(customRoleUserIDMap);

                                TableDataSRole_User user = new TableDataSRole_User(uId, tmprole.getId(), tableDataUser.getUserName());
                                customRoleUserIDMap.put(uId, user);
                                tableDataUser.setRoleValue(simpleRole);
                                tableDataUser.addSrole(simpleRole);
                            }
                        }

                    }

                    // The first row for a user name is kept; later rows with the same name add
                    // their job and role to that first account, so the user keeps one id and
                    // collects several jobs and roles.
                    String userName = tableDataUser.getUserName();
                    if (((TableDataUser) tdUser_NameListMap.get(userName)) == null) {
                        tdUser_NameListMap.put(userName, tableDataUser);
                        tdUser_idListMap.put(tableDataUser.getId(), tableDataUser);
                    } else {
                        TableDataUser tmp_SameuserName_Account = (TableDataUser) tdUser_NameListMap.get(tableDataUser.getUserName());
                        if (hasDepartment_idx) {
                            tmp_SameuserName_Account.addJob(tableDataUser.getDepartmentValue(),
                                    tableDataUser.getPostValue(), tableDataUser.getDepartmentPid());
                        }
                        if (hasSRole_idx) {
                            tmp_SameuserName_Account.addSrole(tableDataUser.getRoleValue());
                        }
                        tdUser_NameListMap.put(tableDataUser.getUserName(), tmp_SameuserName_Account);
                        tdUser_idListMap.put(new Long(tmp_SameuserName_Account.getId()), tmp_SameuserName_Account);

                    }

                }
                //departments whose parent is not loaded become top-level departments.
                Iterator it = this.noPidDepSet.iterator();
                while (it.hasNext()) {
                    long id = ((Long)it.next()).longValue();
                    Department department = (Department)this.dp_idMap.get(new Long(id));
                    // Example: a department with parent id 42 is reset to DEFAULT_PID only if no
                    // department with id 42 has been loaded by the end of the table.
                    if (department != null && this.dp_idMap.get(new Long(department.getPid())) == null) {
                        department.setPid(DEFAULT_PID);
                    }
                }
                // Writes the rebuilt company roles back so that ids chosen for new department and
                // post pairs persist and can be matched on the next load.
                TableDataDAOControl.getInstance().writeJRoleTableData(companyRoleIDListMap.entrySet().iterator());
            }
        }
    }

    /**
     * Creates the company role for one department and post pair. It first takes a fresh id from
     * companyRoleIdGen, then scans stored rows for the same mark value and post name; a match
     * lends its id, so privileges saved against that id keep applying. Stored rows that lack a
     * mark value get the department name as mark value when the names agree. Example: a stored row
     * with id 7, mark value Sales and post Manager makes the new Sales and Manager entry use id 7.
     */
    private void saveDepartmentPost(Department department, String dpMarkValue, String postName) {
        long generateId = generateCompanyRoleID(companyRoleIdGen);
        TableDataJRole jRole = new TableDataJRole(generateId);
        jRole.setDpName(department.getName());
        jRole.setDpMarkValue(dpMarkValue);
        jRole.setDpId(department.getId());
        jRole.setPostName(postName);
        TableDataJRole tdJRole = null;
        Iterator companyRoleIterator = tmpCompanyRoleIDListMap.entrySet().iterator();
        while (companyRoleIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) companyRoleIterator.next();
            TableDataJRole tmpRole = (TableDataJRole) entry.getValue();
            if (tmpRole.getDpMarkValue() == null && ComparatorUtils.equals(department.getName(), tmpRole.getDpName())) {
                tmpRole.setDpMarkValue(department.getName());
            }
            if (ComparatorUtils.equals(dpMarkValue, tmpRole.getDpMarkValue()) && ComparatorUtils.equals(postName, tmpRole.getPostName())) {
                tdJRole = tmpRole;
                break;
            }
        }
        // Only a freshly generated id is reserved in companyRoleIdGen; a reused id was already
        // reserved when initCompanyRole read the stored row.
        if (tdJRole != null) {
            jRole.setId(tdJRole.getId());
        } else {
            companyRoleIdGen.add(jRole.getId());
        }
        companyRoleIDListMap.put(jRole.getId(), jRole);
        // Recording the department id here stops genIdFromString from returning that same number
        // for a different mark value later.
        this.excludeIdMap.add(department.getId());
    }

    /**
     * Linear search for the smallest positive id not in the set; with {1, 2, 4} it returns 3.
     */
    private long generateCompanyRoleID(Set companyRoleIdGen) {
        long id = 1;
        while (companyRoleIdGen.contains(new Long(id))) {
            id++;
        }
        return id;
    }

    /**
     * A new name gets the current map size plus one; since entries are never removed, ids handed
     * out so far are 1 to size, so the new id is unused. After three names the fourth gets 4.
     */
    private Long generateUnreportUserid(String userName) {
        Long userid = (Long) unrepeatUseridMap.get(userName);
        if (userid == null) {
            userid = new Long(unrepeatUseridMap.size() + 1);
            unrepeatUseridMap.put(userName, userid);
        }
        return userid;
    }

    /**
     * Runs right after clearUserMap, so the all-post receives id 0 from the empty post map and
     * ALL_DEPARTMENT takes key 0 in the department maps.
     */
    private void addDepartOrPostAll() {
        dp_idMap.put(ALL_DEPARTMENT.getId(), ALL_DEPARTMENT);
        dp_nameMap.put(ALL_DEPARTMENT.getName(), ALL_DEPARTMENT);
        id_postMap.put(FSConstants.COMPANYROLE.POST_ALL_NAME, new Long(id_postMap.size()));
        saveDepartmentPost(ALL_DEPARTMENT, ALL_DEPARTMENT.getName(), FSConstants.COMPANYROLE.POST_ALL_NAME);
    }

    /**
     * Derives a recursive department's id and parent id from its mark value and parent value. When
     * the model has no parent mark column (negative index), the parent comes from getParentValue;
     * otherwise it is read from that column. A missing or empty parent becomes "-1", so with mark
     * "10" and no parent, genIdFromString typically gives id 10 and parent id -1.
     */
    public void initRecursionTableDataDepartment(Department department, RecursionTableData tableData,
                                                  RecursionDataModel dataModel, int row) throws Exception {
        int markField = dataModel.getMarkField();
        int parentMarkField = dataModel.getParentMarkField();
        if (parentMarkField < 0) {
            String dpMarkName = dataModel.getValueAt(row, markField).toString();
            String parentDepartmentName = dataModel.getParentValue(row);
            if (StringUtils.isEmpty(parentDepartmentName)) {
                parentDepartmentName = "-1";
            }

            department.setId(genIdFromString(dpMarkName));
            department.setPid(genIdFromString(parentDepartmentName));
        } else {
            String dpMarkName = dataModel.getValueAt(row, markField).toString();
            Object prtMarkNameObj = dataModel.getValueAt(row, parentMarkField);
            String parentDepartmentName = prtMarkNameObj == null ? "-1" : prtMarkNameObj.toString();
            if (StringUtils.isEmpty(parentDepartmentName)) {
                parentDepartmentName = "-1";
            }

            department.setId(genIdFromString(dpMarkName));
            department.setPid(genIdFromString(parentDepartmentName));
        }
    }

    /**
     * Maps a department key string to a numeric id. A numeric string keeps its own value unless
     * that value is in excludeIdMap; anything else reuses its earlier mapping or gets a new
     * synthetic id starting at deparIdMap size plus one and skipping values already used. Example:
     * "Sales" first gets 1, which is then excluded; a later "1" is excluded too, has no mapping,
     * and becomes 2.
     */
    private long genIdFromString(String value) {
        try {
            long v = Long.parseLong(value);
            if (!this.excludeIdMap.contains(new Long(v))) {
                this.deparIdMap.put(value, new Long(v));
                return v;
            }
        } catch (Exception ignore) {

        }
        Long id = (Long) this.deparIdMap.get(value);
        if (id != null) {
            return id.longValue();
        } else {
            long id2 = this.deparIdMap.size() + 1;
            while (this.deparIdMap.containsValue(new Long(id2))) {
                id2++;
            }
            // Excluding the synthetic id keeps a later numeric key with the same value from being
            // mapped to it as well.
            this.excludeIdMap.add(new Long(id2));
            this.deparIdMap.put(value, new Long(id2));
            return id2;
        }
    }

    /**
     * Loads custom roles from the stored tables: the role rows, the membership rows, then the six
     * privilege tables, each parsed with isJRole false so the privileges carry a role name. Role
     * rows whose name cell is null or blank are skipped, and a later row with the same name
     * replaces the earlier one in the name map.
     */
    private void initCustomRole() {
        //SRoleTable
        synchronized (customRoleNameListMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRoleTableData();
            int rowCount = embeddedTableData.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long customRoleId = new Long(embeddedTableData.getValueAt(i, 0).toString());
                CustomRole customRole = new CustomRole(customRoleId.longValue());
                Object value = embeddedTableData.getValueAt(i, 1);
                if (value == null || StringUtils.isBlank(value.toString())) {
                    continue;
                }
                customRole.setRolename(value.toString());
                Object desc = embeddedTableData.getValueAt(i, 2);
                if (desc != Primitive.NULL && desc != null) {
                    customRole.setDescription(desc.toString());
                }
                customRoleIDListMap.put(customRoleId, customRole);
                customRoleNameListMap.put(customRole.getRolename(), customRole);
            }

        }
        // SRole_UserTable
        synchronized (customRoleUserIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRole_UserTableData();
            int rowCount = embeddedTableData.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long sRole_userid = new Long(embeddedTableData.getValueAt(i, 0).toString());
                Long sRoleId = new Long(embeddedTableData.getValueAt(i, 1).toString());
                String userName = embeddedTableData.getValueAt(i, 2).toString();
                TableDataSRole_User sRole_user = new TableDataSRole_User(sRole_userid.longValue(),
                        sRoleId.longValue(), userName);
                customRoleUserIDMap.put(sRole_userid, sRole_user);

            }
        }
        synchronized (customRolePrivilegeIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRolePrivilegeTableData();
            initRole_privilege(embeddedTableData, customRolePrivilegeIDMap, false);
        }
        synchronized (customRoleESPrivilegeIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRoleESPrivilegeTableData();
            initRole_ESPrivilege(embeddedTableData, customRoleESPrivilegeIDMap, false);
        }
        synchronized (customRoleModuleIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRole_ModuleTableData();
            initRole_Moduleprivilege(embeddedTableData, customRoleModuleIDMap, false);
        }
        synchronized (customRoleDepAndCRoleIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getCustomRoleDepAndCRolePrivilegeTableData();
            initRole_DepAndCRoleprivilege(embeddedTableData, customRoleDepAndCRoleIDMap, false);
        }

        synchronized (customRoleTemplateIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRoleTemplatePrivilegeTableData();
            initRole_TmplatePrivilege(embeddedTableData, customRoleTemplateIDMap, false);
        }

        synchronized (customRoleDataConnectionIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getSRoleDataConnectionPrivilegeTableData();
            initRole_DataConnectionPrivilege(embeddedTableData, customRoleDataConnectionIDMap, false);
        }

    }


    /**
     * Reads stored company role rows into the temporary map and reserves their ids. Column 0 must
     * be a string holding the id; rows without a department or post value are skipped;
     * description, department id and mark value are optional and may be null or Primitive.NULL.
     */
    private void initCompanyRole() {
        synchronized (tmpCompanyRoleIDListMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRoleTableData();
            int rowCount = embeddedTableData.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                Long companyRoleid = new Long((String) embeddedTableData.getValueAt(i, 0));
                TableDataJRole jRole = new TableDataJRole(companyRoleid);
                Object department_value = embeddedTableData.getValueAt(i, 1);
                Object post_value = embeddedTableData.getValueAt(i, 2);
                if (department_value == null || post_value == null) {
                    continue;
                }
                jRole.setDpName(department_value.toString());
                jRole.setPostName(post_value.toString());
                Object desc = embeddedTableData.getValueAt(i, 3);
                if (desc != Primitive.NULL && desc != null) {
                    jRole.setDescription(desc.toString());
                }
                Object depId = embeddedTableData.getValueAt(i, 4);
                if (depId != Primitive.NULL && depId != null) {
                    jRole.setDpId(Long.valueOf(depId.toString()));
                }
                Object dpMarkValue = embeddedTableData.getValueAt(i, 5);
                if (dpMarkValue != Primitive.NULL && dpMarkValue != null) {
                    jRole.setDpMarkValue(dpMarkValue.toString());
                }
                tmpCompanyRoleIDListMap.put(companyRoleid, jRole);
                companyRoleIdGen.add(companyRoleid);

            }
        }
    }


    /**
     * Loads the six company role privilege tables with isJRole true, so no role name column is
     * read and the objects are the company role variants.
     */
    private void initCompanyRolePrivilege() {
        synchronized (companyRolePrivilegeIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRolePrivilegeTableData();
            initRole_privilege(embeddedTableData, companyRolePrivilegeIDMap, true);
        }
        synchronized (companyRoleESPrivilegeIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRoleESPrivilegeTableData();
            initRole_ESPrivilege(embeddedTableData, companyRoleESPrivilegeIDMap, true);
        }
        synchronized (companyRoleModuleIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRole_ModuleTableData();
            initRole_Moduleprivilege(embeddedTableData, companyRoleModuleIDMap, true);
        }
        synchronized (companyRoleDepAndCRoleIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getCompanyRoleDepAndCRolePrivilegeTableData();
            initRole_DepAndCRoleprivilege(embeddedTableData, companyRoleDepAndCRoleIDMap, true);
        }

        synchronized (companyRoleTemplateIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRoleTemplatePrivilegeTableData();
            initRole_TmplatePrivilege(embeddedTableData, companyRoleTemplateIDMap, true);
        }

        synchronized (companyRoleDataConnectionIDMap) {
            EmbeddedTableData embeddedTableData =
                    TableDataDAOControl.getInstance().getJRoleDataConnectionPrivilegeTableData();
            initRole_DataConnectionPrivilege(embeddedTableData, companyRoleDataConnectionIDMap, true);
        }


    }

    /**
     * Shared parser for entry privilege tables. Columns are 0 id, 1 role id, 2 type (must be an
     * Integer), 3 entry id, 4 view, 5 authorized, 6 edit, and for custom roles 7 role name. A null
     * view defaults to 1, while a null authorized or edit defaults to 0.
     */
    private void initRole_privilege(EmbeddedTableData role_pri,
                                    Map role_pri_IDMap, boolean isJRole) {
        int rowCount_role_pri = role_pri.getRowCount();
        for (int i = 0; i < rowCount_role_pri; i++) {
            Long id = new Long(role_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_pri.getValueAt(i, 1).toString());
            int type = ((Integer) role_pri.getValueAt(i, 2)).intValue();
            long entryid = Long.parseLong(role_pri.getValueAt(i, 3).toString());
            long view = role_pri.getValueAt(i, 4) == null ? 1 :
                    Long.parseLong(role_pri.getValueAt(i, 4).toString());
            long authorized = role_pri.getValueAt(i, 5) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 5).toString());
            long edit = role_pri.getValueAt(i, 6) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 6).toString());
            RoleEntryPrivilege entryPrivilege = isJRole ? new CompanyRoleEntryPrivilege(id.longValue())
                    : new CustomRoleEntryPrivilege(id.longValue());
            entryPrivilege.setRoleId(roleid);
            entryPrivilege.setType(type);
            entryPrivilege.setEntryid(entryid);
            entryPrivilege.setView(view);
            entryPrivilege.setAuthorized(authorized);
            entryPrivilege.setEdit(edit);
            if (!isJRole) {
                String roleName =  role_pri.getValueAt(i, 7) == null ? "" :  role_pri.getValueAt(i, 7).toString();
                ((CustomRoleEntryPrivilege) entryPrivilege).setRoleName(roleName);
            }
            role_pri_IDMap.put(id, entryPrivilege);
        }
    }

    /**
     * Parser for module privilege tables: column 2 is not read, column 3 is the module id, view
     * defaults to 1 and authorized to 0 when null, and custom roles read their role name from
     * column 6.
     */
    private void initRole_Moduleprivilege(EmbeddedTableData role_pri,
                                          Map role_pri_IDMap, boolean isJRole) {
        int rowCount_role_pri = role_pri.getRowCount();
        for (int i = 0; i < rowCount_role_pri; i++) {
            Long id = new Long(role_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_pri.getValueAt(i, 1).toString());
            long moduleid = Long.parseLong(role_pri.getValueAt(i, 3).toString());
            long view = role_pri.getValueAt(i, 4) == null ? 1 : Long.parseLong(role_pri.getValueAt(i, 4).toString());
            long authorized = role_pri.getValueAt(i, 5) == null ? 0 : Long.parseLong(role_pri.getValueAt(i, 5).toString());
            RoleModulePrivilege modulePrivilege = isJRole ? new CompanyRoleModulePrivilege(id.longValue())
                    : new CustomRoleModulePrivilege(id.longValue());
            modulePrivilege.setRoleId(roleid);
            modulePrivilege.setModuleid(moduleid);
            modulePrivilege.setView(view);
            modulePrivilege.setAuthorized(authorized);
            if (!isJRole) {
                String roleName =  role_pri.getValueAt(i, 6) == null ? "" :  role_pri.getValueAt(i, 6).toString();
                ((CustomRoleModulePrivilege) modulePrivilege).setRoleName(roleName);
            }

            role_pri_IDMap.put(id, modulePrivilege);
        }
    }

    /**
     * Parser for template privilege tables keyed by id: column 2 is the path and must be non-null;
     * page, write and design default to 0 when null; custom roles read their role name from column
     * 6.
     */
    private void initRole_TmplatePrivilege(EmbeddedTableData role_pri,
                                           Map role_pri_IDMap, boolean isJRole) {
        int rowCount_role_pri = role_pri.getRowCount();
        for (int i = 0; i < rowCount_role_pri; i++) {
            long id = Long.parseLong(role_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_pri.getValueAt(i, 1).toString());
            String path = role_pri.getValueAt(i, 2).toString();
            long pageValue = role_pri.getValueAt(i, 3) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 3).toString());
            long write = role_pri.getValueAt(i, 4) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 4).toString());
            long design = role_pri.getValueAt(i, 5) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 5).toString());

            RoleTemplatePrivilege templatePrivilege = isJRole ? new CompanyRoleTemplatePrivilege(id)
                    : new CustomRoleTemplatePrivilege(id);
            templatePrivilege.setRoleId(roleid);
            templatePrivilege.setPath(path);
            templatePrivilege.setPage(pageValue);
            templatePrivilege.setWrite(write);
            templatePrivilege.setDesign(design);
            if (!isJRole) {
                String roleName =  role_pri.getValueAt(i, 6) == null ? "" :  role_pri.getValueAt(i, 6).toString();
                ((CustomRoleTemplatePrivilege) templatePrivilege).setRoleName(roleName);
            }

            role_pri_IDMap.put(id, templatePrivilege);
        }
    }

    /**
     * Parser for data connection privileges: column 2 is the connection name and column 3 the view
     * flag, which defaults to 0 here rather than the 1 used for entry privileges; custom roles
     * read the role name from column 4.
     */
    private void initRole_DataConnectionPrivilege(EmbeddedTableData role_pri,
                                                  Map role_pri_IDMap, boolean isJRole) {
        int rowCount_role_pri = role_pri.getRowCount();
        for (int i = 0; i < rowCount_role_pri; i++) {
            long id = Long.parseLong(role_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_pri.getValueAt(i, 1).toString());
            String name = role_pri.getValueAt(i, 2).toString();
            long view = role_pri.getValueAt(i, 3) == null ? 0 :
                    Long.parseLong(role_pri.getValueAt(i, 3).toString());

            RoleDataConnectionPrivilege connectionPrivilege = isJRole ? new CompanyRoleDataConnectionPrivilege(id)
                    : new CustomRoleDataConnectionPrivilege(id);
            connectionPrivilege.setRoleId(roleid);
            connectionPrivilege.setName(name);
            connectionPrivilege.setView(view);
            if (!isJRole) {
                String roleName =  role_pri.getValueAt(i, 4) == null ? "" :  role_pri.getValueAt(i, 4).toString();
                ((CustomRoleDataConnectionPrivilege) connectionPrivilege).setRoleName(roleName);
            }
            role_pri_IDMap.put(id, connectionPrivilege);
        }
    }

    /**
     * Parser for department and company role privileges; unlike the entry parser, the type is
     * parsed from the cell's string form, so any numeric cell type works.
     */
    private void initRole_DepAndCRoleprivilege(EmbeddedTableData role_pri,
                                               Map role_pri_IDMap, boolean isJRole) {
        int rowCount_role_pri = role_pri.getRowCount();
        for (int i = 0; i < rowCount_role_pri; i++) {
            Long id = new Long(role_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_pri.getValueAt(i, 1).toString());
            int type = Integer.parseInt(role_pri.getValueAt(i, 2).toString());
            long deporcroleid = Long.parseLong(role_pri.getValueAt(i, 3).toString());
            RoleDepAndCRolePrivilege role_DepAndCRolePrivilege = isJRole ? new CompanyRoleDepAndCRolePrivilege(id
                    .longValue()) : new CustomRoleDepAndCRolePrivilege(id
                    .longValue());
            role_DepAndCRolePrivilege.setRoleid(roleid);
            role_DepAndCRolePrivilege.setType(type);
            role_DepAndCRolePrivilege.setDeporcroleid(deporcroleid);
            if (!isJRole) {
                String roleName =  role_pri.getValueAt(i, 4) == null ? "" :  role_pri.getValueAt(i, 4).toString();
                ((CustomRoleDepAndCRolePrivilege) role_DepAndCRolePrivilege).setRoleName(roleName);
            }
            role_pri_IDMap.put(id, role_DepAndCRolePrivilege);
        }
    }

    /**
     * Parser for ES privileges; no role name column is read for either role kind, and the type
     * cell must be an Integer.
     */
    private void initRole_ESPrivilege(EmbeddedTableData role_es_pri,
                                      Map role_es_pri_IDMap, boolean isJRole) {
        int rowCount_role_es_pri = role_es_pri.getRowCount();
        for (int i = 0; i < rowCount_role_es_pri; i++) {
            Long id = new Long(role_es_pri.getValueAt(i, 0).toString());
            long roleid = Long.parseLong(role_es_pri.getValueAt(i, 1).toString());
            int type = ((Integer) role_es_pri.getValueAt(i, 2)).intValue();
            long entryid = Long.parseLong(role_es_pri.getValueAt(i, 3).toString());
            RoleESPrivilege esPrivilege = isJRole ? new CompanyRoleESPrivilege(id.longValue())
                    : new CustomRoleESPrivilege(id.longValue());
            esPrivilege.setRoleId(roleid);
            esPrivilege.setType(type);
            esPrivilege.setEntryid(entryid);
            role_es_pri_IDMap.put(id, esPrivilege);
        }
    }

    /**
     * Reloads at most once per initGapTime: the first call (reInitTime 0) always reloads, and
     * later calls reload only once 10 seconds have passed. The timestamp is set after the reload
     * steps, so if one throws, the time stays unchanged and the next call tries again.
     */
    private void checkReInit() throws Exception {
        synchronized (this.lock) {
            if (reInitTime == 0 || reInitTime + this.initGapTime < new Date().getTime()) {
                TableDataDAOControl.getInstance().init();
                FSContext.resetDataOn();
                FSContext.initData();
                reInitTime = new Date().getTime();
            }
        }
    }

    /**
     * Only drops the singleton reference; the static reInitTime is kept, so a new instance's first
     * checkReInit may skip the reload if one happened within the gap.
     */
    public static void release() {
        instance = null;
    }


    /**
     * @param roleName
     * @return A clone instance of CustomRole.
     * @throws CloneNotSupportedException
     */
    public CustomRole findSRoleBySRoleName(String roleName)
            throws CloneNotSupportedException {
        CustomRole customRole = (CustomRole) customRoleNameListMap.get(roleName);
        // A missing name yields null; otherwise callers get a clone rather than the cached role
        // object.
        return customRole == null ? customRole : (CustomRole) customRole.clone();
    }

    /**
     * @param sRoleid
     * @return A clone instance of CustomRole.
     * @throws CloneNotSupportedException
     */
    public CustomRole findSRoleBySRoleID(long sRoleid)
            throws CloneNotSupportedException {
        CustomRole customRole = (CustomRole) customRoleIDListMap
                .get(new Long(sRoleid));
        return customRole == null ? customRole : (CustomRole) customRole.clone();
    }

    /**
     * @param userName
     * @return A set of relation objects holding clones of the user's CustomRoles.
     * @throws CloneNotSupportedException
     */
    public Set findSRoleByUserName(String userName)
            throws CloneNotSupportedException {
        // Collects the roles of every membership row carrying this user name, then getSetFromList
        // clones each and wraps it in an uncloned RelationObject keyed by role id.
        Iterator it = customRoleUserIDMap.entrySet().iterator();
        List roleList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataSRole_User tmp = (TableDataSRole_User) entry.getValue();
            if (ComparatorUtils.equals(tmp.getUserName(), userName)) {
                long sRoleid = tmp.getsRoleId();
                roleList.add(customRoleIDListMap.get(new Long(sRoleid)));
            }
        }
        return getSetFromList(roleList, ClassArrayKey.getInstance(new Class[]{CustomRole.class}), false);
    }

    /**
     * @param uid
     * @return User with the given userid.
     */
    public User findUserByUserId(long uid) {
        // Reads the cache without calling checkReInit, unlike the user name lookup.
        TableDataUser account = (TableDataUser) tdUser_idListMap
                .get(new Long(uid));
        if (account == null) {
            return null;
        }
        return account.getUser();
    }

    /**
     * @return List of User.
     */
    public List findAllUser() {
        // Holds the instance monitor while possibly reloading; if the reload fails the error is
        // logged and the current cache is listed anyway.
        synchronized (this) {
            try {
                this.checkReInit();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            Iterator it = tdUser_idListMap.entrySet().iterator();
            List list = new ArrayList();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                list.add(((TableDataUser) entry.getValue()).getUser());
            }
            return list;
        }
    }

    /**
     * Returns the cached TableDataUser objects themselves, without a reload check.
     */
    public List getAllTableDataUsers() {
        Iterator it = tdUser_idListMap.entrySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            list.add(((TableDataUser) entry.getValue()));
        }
        return list;
    }


    /**
     * @param userName
     * @return The User with the given User Name.
     */
    public User findUserByUserName(String userName) {
        synchronized (this) {
            // A null name returns before checkReInit, so it never triggers a reload.
            if (userName == null) {
                return null;
            }

            try {
                this.checkReInit();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            TableDataUser account = (TableDataUser) tdUser_NameListMap.get(userName);
            if (account == null) {
                return null;
            }
            return account.getUser();
        }
    }


    /**
     * @param uid
     * @return Iterator of Job.
     */
    public Iterator findJobsByUserId(long uid) {
        // Precondition: uid must belong to a loaded user; for an unknown id the map returns null
        // and this call throws NullPointerException.
        return ((TableDataUser) tdUser_idListMap.get(new Long(uid))).getJobIterator();
    }

    /**
     * @param postid
     * @return Post name with the given post id.
     */
    public String findPostNameById(long postid) {
        // Post ids are only stored as map values, so this is a linear scan; ids are unique because
        // each was the map size when assigned.
        Iterator it = id_postMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((Long) entry.getValue()).longValue() == postid) {
                return entry.getKey().toString();
            }
        }
        return null;
    }

    /**
     * @param department
     * @param postName
     * @return Set of userid.
     * @throws CloneNotSupportedException
     */
    public Set findUserSetByDpAndpost(Department department, String postName)
            throws CloneNotSupportedException {
        // Scans the name map so a merged user is counted once; a null department or null post name
        // acts as a wildcard via departEqual and postEqual.
        Iterator it = tdUser_NameListMap.entrySet().iterator();
        Set uids = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataUser account = (TableDataUser) entry.getValue();
            if (hasDepartAndPost(account, department, postName)) {
                uids.add(new Long(account.getUser().getId()));
            }
        }
        return uids;

    }

    /**
     * @param account
     * @param department
     * @param postName
     * @return Is equal department and postName.
     */
    private boolean hasDepartAndPost(TableDataUser account, Department department, String postName) {
        // True as soon as any one job matches both the department and the post; a user with a null
        // job iterator never matches.
        Iterator it = account.getJobIterator();
        if (it != null) {
            while (it.hasNext()) {
                Job ship = (Job) it.next();
                if (departEqual(ship, department) && postEqual(ship, postName)) {
                    return true;
                }
            }
        }


        return false;

    }

    /**
     * @param ship
     * @param department
     * @return Is equal department id.
     */
    private boolean departEqual(Job ship, Department department) {
        // A null department matches every job; otherwise only the department ids are compared.
        return department == null
                || ComparatorUtils.equals(Long.valueOf(ship.getDepartmentid()),
                Long.valueOf(department.getId()));
    }

    /**
     * @param ship
     * @param postName
     * @return Is equal post id.
     */
    private boolean postEqual(Job ship, String postName) {
        // A null post name matches every job; otherwise the name must exist in id_postMap, because
        // findPostByPostName returns null for an unknown name and getId on it throws.
        return postName == null
                || ComparatorUtils.equals(Long.valueOf(ship.getPostid()), Long
                .valueOf(findPostByPostName(postName).getId()));

    }


    /**
     * @param sRoleName
     * @param customRole
     * @return False if the role is null, otherwise true.
     */
    public boolean addSRole(String sRoleName,
                            CustomRole customRole) {
        if (customRole != null) {
            // The first argument is stored as the user name on the new membership row, which is
            // then written with the rest of the membership table.
            addSRoleToMap(sRoleName, customRole);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Rejects a name already in use; otherwise the role takes the lowest free positive id and the
     * full role table is rewritten. Memberships are not touched.
     */
    public boolean addSRole(CustomRole customRole) {
        if (this.customRoleNameListMap.containsKey(customRole.getRolename())) {
            return false;
        }
        long id = generateID(customRoleIDListMap);
        customRole.setId(id);
        customRoleNameListMap.put(customRole.getRolename(), customRole);
        customRoleIDListMap.put(new Long(customRole.getId()), customRole);
        TableDataDAOControl.getInstance().writeSRoleTableData(this.customRoleIDListMap.entrySet().iterator());
        return true;
    }

    /**
     * Returns the lowest positive key with no entry; with keys {1, 2, 3, 5} it returns 4. The long
     * argument autoboxes to Long, so the map's keys must be Long for the lookup to find them.
     */
    private long generateID(Map roleMap) {
        long newID = 1;
        while (roleMap.get(newID) != null) {
            newID++;
        }
        return newID;
    }

    /**
     * Counts down from -1000 to the first free key, so the first synced role gets -1000, the next
     * -1001.
     */
    private long generateNegativeID(Map roleMap) {
        long newID = SYNCROLEIDSTARTINGID;
        while (roleMap.get(newID) != null) {
            newID--;
        }
        return newID;
    }

    private void addSRoleToMap(String userName, CustomRole customRole) {
        long sRole_UserID_newID = generateID(customRoleUserIDMap);
        TableDataSRole_User user = new TableDataSRole_User(sRole_UserID_newID,
                customRole.getId(), userName);
        customRoleUserIDMap.put(new Long(sRole_UserID_newID), user);
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }


    /**
     * @param userName
     * @param customRole
     * @return Always true.
     */
    public boolean removeSRole(
            String userName, CustomRole customRole) {
        // Removes at most one membership row, the first one matching both the user name and the
        // role id, then rewrites the membership table whether or not anything matched.
        Iterator it = customRoleUserIDMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataSRole_User tmpuser = (TableDataSRole_User) entry.getValue();
            if (ComparatorUtils.equals(userName, tmpuser.getUserName())
                    && customRole.getId() == tmpuser.getsRoleId()) {
                customRoleNameListMap.remove(userName);
                customRoleUserIDMap.remove(entry.getKey());
                break;
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
        return true;
    }

    /**
     * @param customRole
     * @return Always true.
     */
    public boolean removeSRole(CustomRole customRole) {
        // Drops the role from both role maps and all of its memberships, then rewrites the role
        // and membership tables; privilege maps are left unchanged.
        customRoleNameListMap.remove(customRole.getRolename());
        customRoleIDListMap.remove(new Long(customRole.getId()));
        removeUsersFromSRole(customRole);
        saveSRole();
        return true;
    }

    private void removeUsersFromSRole(CustomRole customRole) {

        // Keys are collected first and removed after the scan, because removing from the map while
        // iterating its entry set would make the iterator fail with
        // ConcurrentModificationException.
        Iterator it = customRoleUserIDMap.entrySet().iterator();
        List toRemoveKeys = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataSRole_User tmp_sRole_user = (TableDataSRole_User) entry
                    .getValue();
            if (customRole.getId() == tmp_sRole_user.getsRoleId()) {
                toRemoveKeys.add(entry.getKey());

            }
        }
        Iterator toRemoveKeysIterator = toRemoveKeys.iterator();
        while (toRemoveKeysIterator.hasNext()) {
            customRoleUserIDMap.remove(toRemoveKeysIterator.next());
        }
    }

    private void saveSRole() {
        TableDataDAOControl.getInstance().writeSRoleTableData(this.customRoleIDListMap.entrySet().iterator());
        TableDataDAOControl.getInstance().writeSRole_UserTableData(this.customRoleUserIDMap.entrySet().iterator());
    }


    /**
     * @param dataList
     * @param key
     * @param isClone
     * @return Instance of Set,we will find the object of relation.
     * @throws CloneNotSupportedException
     */
    private Set getSetFromList(List dataList, ClassArrayKey key, boolean isClone)
            throws CloneNotSupportedException {
        // Each element is cloned and wrapped in a single-bean RelationObject keyed by the bean's
        // id; isClone is passed on to RelationObject unchanged.
        Iterator it = dataList.iterator();
        Set objSet = new HashSet();
        while (it.hasNext()) {
            DAOBean[] beans = new DAOBean[1];
            beans[0] = (DAOBean) ((DAOBean) it.next()).clone();
            objSet.add(RelationObject.getInstance(beans[0].getId(), key, beans, isClone));
        }
        return objSet;
    }

    /**
     * @param id
     * @param newName
     * @return True if the role exists and no role has the new name yet.
     * @throws CloneNotSupportedException
     */
    public boolean updateSRoleName(long id, String newName) throws CloneNotSupportedException {
        // Renaming re-keys only the name map; the id map holds the same object, so it sees the new
        // name without being updated.
        CustomRole sRole = (CustomRole) customRoleIDListMap.get(new Long(id));
        if (sRole == null || findSRoleBySRoleName(newName) != null) {
            return false;
        } else {
            customRoleNameListMap.remove(sRole.getRolename());
            sRole.setRolename(newName);
            customRoleNameListMap.put(newName, sRole);
            TableDataDAOControl.getInstance().writeSRoleTableData(
                    customRoleIDListMap.entrySet().iterator());
        }
        return true;
    }

    /**
     * @return List of clones of CustomRole.
     * @throws CloneNotSupportedException
     */
    public List findAllSRole() throws CloneNotSupportedException {
        // Iterates the name map, so each name appears once, as a clone.
        Iterator it = customRoleNameListMap.entrySet().iterator();
        List roleList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            roleList.add(((CustomRole) entry.getValue()).clone());
        }
        return roleList;
    }

    /**
     * @param sRoleid
     * @param isClone
     * @return Set of relation objects holding the role's users.
     * @throws CloneNotSupportedException
     */
    public Set findUserSetBySRoleId(long sRoleid, boolean isClone) throws CloneNotSupportedException {
        // Both branches resolve members by user name through findUserByUserName, which may trigger
        // a throttled reload, and skip names with no loaded user. With isClone the users are
        // cloned through getSetFromList; otherwise the cached users are wrapped directly.
        List nameList = getUserNameListBySRoleId(sRoleid);
        Iterator it = nameList.iterator();
        if (isClone) {
            List uList = new ArrayList();
            while (it.hasNext()) {
                User user = findUserByUserName(it.next().toString());
                if (user != null) {
                    uList.add(user);
                }
            }
            return getSetFromList(uList, ClassArrayKey.getInstance(new Class[]{User.class}), isClone);
        } else {
            Set objSet = new HashSet();
            while (it.hasNext()) {
                User user = findUserByUserName(it.next().toString());
                if (user == null) {
                    continue;
                }
                User[] users = new User[1];
                users[0] = user;
                objSet.add(RelationObject.getInstance(user.getId(), ClassArrayKey.getInstance(new
                        Class[]{User.class}),
                        users, isClone));
            }
            return objSet;
        }
    }

    /**
     * @param sRoleid
     * @return List of userName.
     */
    private List getUserNameListBySRoleId(long sRoleid) {
        // Returns one name per membership row, so a user listed twice in the role is returned
        // twice.
        Iterator it = customRoleUserIDMap.entrySet().iterator();
        List nameList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataSRole_User tmp_roleUser = (TableDataSRole_User) entry
                    .getValue();
            if (sRoleid == tmp_roleUser.getsRoleId()) {
                nameList.add(tmp_roleUser.getUserName());
            }
        }
        return nameList;
    }

    /**
     * The set holds User objects; users that are not loaded or already members are skipped.
     * nameList is taken once before the loop, and each new row gets the lowest free id before the
     * whole membership table is rewritten.
     */
    public void addUsersToSRole(CustomRole customRole, Set uids) {
        Iterator it = uids.iterator();
        List nameList = getUserNameListBySRoleId(customRole.getId());
        while (it.hasNext()) {
            User user = (User) it.next();
            TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(user.getId()));
            if (account != null) {
                if (!nameList.contains(account.getUserName())) {
                    long sRole_UserID_newID = generateID(customRoleUserIDMap);
                    TableDataSRole_User sRole_user = new TableDataSRole_User(
                            sRole_UserID_newID, customRole.getId(), account
                            .getUserName());
                    customRoleUserIDMap.put(sRole_UserID_newID, sRole_user);
                }
            }
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(customRoleUserIDMap
                .entrySet().iterator());

    }

    /**
     * Removes these users' memberships from the given custom role only.
     */
    public void removeUsersFromSRole(CustomRole customRole, Set uids) {
        // Resolves the given users to names first, then removes only the memberships of this role
        // whose user name is among them; collecting keys before removing avoids modifying the map
        // during iteration.
        Iterator it = uids.iterator();
        List keys = new ArrayList();
        List userNameList = new ArrayList();
        while (it.hasNext()) {
            User user = (User) it.next();
            TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(user.getId()));
            if (account != null) {
                userNameList.add(account.getUserName());
            }
        }

        Iterator it_keys = customRoleUserIDMap.entrySet().iterator();
        while (it_keys.hasNext()) {
            Map.Entry entry = (Map.Entry) it_keys.next();
            if (userNameList.contains(((TableDataSRole_User) entry.getValue()).getUserName())
                    && customRole.getId() == ((TableDataSRole_User) entry.getValue()).getsRoleId()) {
                keys.add(entry.getKey());
            }
        }
        Iterator it_removeKey = keys.iterator();
        while (it_removeKey.hasNext()) {
            customRoleUserIDMap.remove(it_removeKey.next());
        }
        TableDataDAOControl.getInstance().writeSRole_UserTableData(
                customRoleUserIDMap.entrySet().iterator());
    }

    /**
     * @param postId
     * @return The Post with the given postId.
     */
    public Post findPostById(long postId) {
        // Builds a new Post each call from the post name found by the linear id scan; an unknown
        // id gives null.
        String postName = findPostNameById(postId);
        if (postName != null) {
            Post post = new Post(postId);
            post.setPostname(postName);
            return post;
        }
        return null;
    }

    /**
     * @return List of Post.
     */
    public List findAllPost() {
        // Includes the all-post with id 0 alongside the posts read from the user table.
        List postList = new ArrayList();
        Iterator it = id_postMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Post post = new Post(((Long) entry.getValue()).longValue());
            post.setPostname(entry.getKey().toString());
            postList.add(post);
        }
        return postList;
    }

    /**
     * @param postname
     * @return The Post with the given postName.
     */
    public Post findPostByPostName(String postname) {
        Long postid = (Long) id_postMap.get(postname);
        if (postid != null) {
            Post post = new Post(postid.longValue());
            post.setPostname(postname);
            return post;
        }
        return null;
    }

    /**
     * @param did
     * @return Department with the given did.
     */
    public Department findDepartmentByID(long did) {
        // Returns the cached department object itself, unlike findAllDepartment, which returns
        // clones.
        return (Department) dp_idMap.get(new Long(did));
    }

    /**
     * @return List of clone instance of Department.
     * @throws CloneNotSupportedException
     */
    public List findAllDepartment() throws CloneNotSupportedException {
        List deps = new ArrayList();
        Iterator it = dp_idMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            deps.add(((Department) entry.getValue()).clone());
        }
        return deps;

    }


    /**
     * @param dpName
     * @param parentid
     * @return Department with the given name and the given parentid.
     * @throws CloneNotSupportedException
     */
    public Department findDepartmentByDPNameAndPid(String dpName, long parentid)
            throws CloneNotSupportedException {
        // Returns the first cached department, in map iteration order, with this name and parent
        // id; the long parent id is boxed so ComparatorUtils compares two Long values.
        Iterator it = dp_idMap.values().iterator();
        Department tmp;
        while (it.hasNext()) {
            tmp = (Department) it.next();
            if (ComparatorUtils.equals(tmp.getName(), dpName)
                    && ComparatorUtils.equals(Long.valueOf(tmp.getPid()), parentid)) {
                return tmp;
            }
        }
        return null;
    }

    /**
     * @param did
     * @param isClone
     * @return Iterator of the post and user relation objects of the department.
     */
    public Iterator findUserAndPostIterator(long did, boolean isClone) {
        // The cached set is read without locking; only a miss builds the set under the
        // tdUser_idListMap monitor, so it does not run during a reload. An unknown department
        // caches an empty set.
        Set set = isClone ? (Set) roleObjSet_idMap.get(Long.valueOf(did)) :
                (Set) roleNonObjSet_idMap.get(Long.valueOf(did));
        if (set == null) {
            synchronized (tdUser_idListMap) {
                set = findDeptRoleSet(did, isClone);
                if (isClone) {
                    roleObjSet_idMap.put(did, set);
                } else {
                    roleNonObjSet_idMap.put(did, set);
                }
            }
        }
        return set.iterator();

    }

    /**
     * @param did
     * @param isClone
     * @return Set of post and user relation objects for the jobs in the given department.
     */

    private Set<RelationObject> findDeptRoleSet(long did, boolean isClone) {
        // For each user job in the given department, adds a relation holding the post and the
        // user, keyed by the user id; jobs whose post id no longer resolves are skipped.
        Department dept = findDepartmentByID(did);
        Set<RelationObject> retSet = new HashSet<RelationObject>();
        if (dept != null) {
            Iterator it = tdUser_idListMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataUser tabledataUser = (TableDataUser) entry.getValue();
                Iterator itt = tabledataUser.getJobIterator();
                while (itt.hasNext()) {
                    Job job = (Job) itt.next();
                    if (did == job.getDepartmentid()) {
                        Post post = findPostById(job.getPostid());
                        User user = tabledataUser.getUser();
                        if (post != null && user != null) {
                            DAOBean[] beans = new DAOBean[2];
                            beans[0] = post;
                            beans[1] = user;
                            retSet.add(RelationObject.getInstance(tabledataUser.getId(), ClassArrayKey.getInstance(new
                                    Class[]{Post.class, User.class}), beans, isClone));
                        }
                    }
                }
            }
        }
        return retSet;
    }

    public void saveTask(TaskInfoUser taskInfo) {
        // The new id is set on taskInfo even when the user is unknown, but the task is stored and
        // written only when findUserByUserId finds the user.
        long id = generateID(this.tdTask_idMap);
        taskInfo.setId(id);
        User user = findUserByUserId(taskInfo.getUserID());
        if (user != null) {
            TableDataTask task = new TableDataTask(user.getUsername(), taskInfo);
            tdTask_idMap.put(new Long(id), task);
            TableDataDAOControl.getInstance().writeTaskMap(tdTask_idMap.entrySet().iterator());
        }
    }

    /**
     * @param taskId
     * @return taskID matches List of TaskInfoUser.
     */
    public List findTaskByTaskId(long taskId) {
        // Several users can link to the same task info id, so this returns one TaskInfoUser per
        // linked user that is still loaded.
        Iterator it = tdTask_idMap.entrySet().iterator();
        List taskList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataTask tmpTask = (TableDataTask) entry.getValue();
            if (taskId == tmpTask.getTaskInfoId()) {
                User user = findUserByUserName(tmpTask.getUserName());
                if (user != null) {
                    taskList.add(tmpTask.getTaskInfoUser(user.getId()));
                }
            }
        }
        return taskList;
    }

    /**
     * @param userId
     * @return userID matches List of TaskInfoUser.
     */
    public List findTaskByUserId(long userId) {
        // The user is looked up once per task row; when the id is unknown no row matches and the
        // list is empty.
        Iterator it = tdTask_idMap.entrySet().iterator();
        List taskList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataTask tmpTask = (TableDataTask) entry.getValue();
            User user = findUserByUserId(userId);
            if (user != null && ComparatorUtils.equals(user.getUsername(), tmpTask.getUserName())) {
                taskList.add(tmpTask.getTaskInfoUser(userId));
            }
        }
        return taskList;
    }

    /**
     * Tasks whose stored user name no longer resolves to a loaded user are left out.
     */
    public List findAllTask() {
        Iterator it = tdTask_idMap.entrySet().iterator();
        List taskList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataTask tmpTask = (TableDataTask) entry.getValue();
            User user = findUserByUserName(tmpTask.getUserName());
            if (user != null) {
                taskList.add(tmpTask.getTaskInfoUser(user.getId()));
            }
        }
        return taskList;
    }

    public void saveFavoriteNode(FavoriteNode favorite) {
        // As in saveTask, the id is assigned to the favorite even when the user is unknown and
        // nothing is stored.
        long id = generateID(tdFavorite_idMap);
        favorite.setId(id);
        User user = findUserByUserId(favorite.getUserId());
        if (user != null) {
            TableDataFavoriteNode favoriteNode = new TableDataFavoriteNode(user.getUsername(), favorite);
            tdFavorite_idMap.put(new Long(id), favoriteNode);
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet().iterator());
        }
    }

    public void removeTask(long taskID) {
        // Rewrites the task table even when the id was not present.
        tdTask_idMap.remove(new Long(taskID));
        TableDataDAOControl.getInstance().writeTaskMap(
                tdTask_idMap.entrySet().iterator());
    }

    /**
     * @param favoriteId
     * @return FavoriteNode with the given favoriteId.
     */
    public FavoriteNode findFavoriteById(long favoriteId) {
        // The favorite is returned only when its stored user name still resolves to a loaded user,
        // whose id is filled into the result.
        TableDataFavoriteNode tmpNode = (TableDataFavoriteNode) tdFavorite_idMap
                .get(new Long(favoriteId));
        if (tmpNode != null) {
            TableDataUser account = (TableDataUser) tdUser_NameListMap
                    .get(tmpNode.getUserName());
            if (account != null) {
                return tmpNode.getFavoriteNode(account.getId());
            }
        }
        return null;
    }

    /**
     * Removes every favorite of this user with the same entry id, whatever its type; an unknown
     * user removes nothing, but the favorite table is still rewritten.
     */
    public void deleteFavoriteNode(FavoriteNode favoriteNode) {
        Iterator it = tdFavorite_idMap.entrySet().iterator();
        List toRemoveKeys = new ArrayList();
        TableDataUser user = (TableDataUser) tdUser_idListMap.get(new Long(favoriteNode.getUserId()));
        if (user != null) {
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataFavoriteNode tableFavNode = (TableDataFavoriteNode) entry
                        .getValue();
                if (ComparatorUtils.equals(user.getUserName(), tableFavNode.getUserName()) &&
                        favoriteNode.getEntryid() == tableFavNode.getEntryid()) {
                    toRemoveKeys.add(entry.getKey());
                }
            }
        }
        Iterator remove = toRemoveKeys.iterator();
        while (remove.hasNext()) {
            tdFavorite_idMap.remove(remove.next());
        }
        TableDataDAOControl.getInstance().writeTableDataFavoriteMap(tdFavorite_idMap.entrySet().iterator());
    }


    /**
     * @param uid
     * @return List of FavoriteNode.
     */
    public List findFavoriteNodes(long uid) {
        // Favorites are stored by user name, so the id is first resolved to an account and
        // matching is done on names.
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        List favNodeList = new ArrayList();
        if (account != null) {
            Iterator it = tdFavorite_idMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataFavoriteNode tableFavNode = (TableDataFavoriteNode) entry
                        .getValue();
                if (ComparatorUtils.equals(account.getUserName(), tableFavNode
                        .getUserName())) {
                    favNodeList.add(tableFavNode.getFavoriteNode(uid));
                }
            }

        }
        return favNodeList;

    }

    /**
     * Unlike the other overload, this matches on type as well as entry id, and writes only when
     * the user is known.
     */
    public void deleteFavoriteNode(long uid, int type, long entryid) {
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        if (account != null) {
            Iterator it = tdFavorite_idMap.entrySet().iterator();
            List toRemoveKeys = new ArrayList();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataFavoriteNode tableFavNode = (TableDataFavoriteNode) entry
                        .getValue();
                if (ComparatorUtils.equals(account.getUserName(), tableFavNode
                        .getUserName())) {
                    if (entryid == tableFavNode.getEntryid()
                            && tableFavNode.getType() == type) {
                        toRemoveKeys.add(entry.getKey());
                    }
                }
            }
            Iterator remove = toRemoveKeys.iterator();
            while (remove.hasNext()) {
                tdFavorite_idMap.remove(remove.next());
            }
            TableDataDAOControl.getInstance().writeTableDataFavoriteMap(
                    tdFavorite_idMap.entrySet().iterator());
        }
    }

    public void saveADHOCReportNode(ADHOCReportNode adhocReportNode) {
        // The node is stored under the owner's user name; an unknown owner leaves the node without
        // a new id and nothing is written.
        long uid = adhocReportNode.getUserId();
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        if (account != null) {
            long id = generateID(tdADHOCReport_idMap);
            adhocReportNode.setId(id);
            TableDataADHOCReportNode node = new TableDataADHOCReportNode(account.getUserName(), adhocReportNode);
            tdADHOCReport_idMap.put(new Long(id), node);
            TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet().iterator());
        }
    }

    /**
     * Returns nodes rebuilt for the given user id, matched by the account's user name.
     */
    public List findADHOCReportNodeByUserId(long uid) {
        List adhocReportList = new ArrayList();
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        if (account != null) {
            Iterator it = tdADHOCReport_idMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataADHOCReportNode tableADHOCReportNode = (TableDataADHOCReportNode) entry.getValue();
                if (ComparatorUtils.equals(account.getUserName(), tableADHOCReportNode.getUserName())) {
                    adhocReportList.add(tableADHOCReportNode.getADHOCReportNode(uid));
                }
            }
        }
        return adhocReportList;
    }

    /**
     * Returns null when the node is missing or its owner name no longer resolves to a loaded user.
     */
    public ADHOCReportNode findADHOCReportNodeById(long adhocReportNodeId) {
        TableDataADHOCReportNode node = (TableDataADHOCReportNode) tdADHOCReport_idMap.get(new Long(adhocReportNodeId));
        TableDataUser account = node == null ? null : (TableDataUser) tdUser_NameListMap.get(node.getUserName());
        if (node != null && account != null) {
            return node.getADHOCReportNode(account.getId());
        }
        return null;
    }

    public void deleteADHOCReportNodeById(long adhocReportId) {
        // Rewrites the ad hoc report table even when the id was not present.
        tdADHOCReport_idMap.remove(new Long(adhocReportId));
        TableDataDAOControl.getInstance().writeTableDataADHOCReportMap(tdADHOCReport_idMap.entrySet().iterator());
    }

    /**
     * Saves a new BI report node, or updates it when it already has an id.
     *
     * @param biReportNode
     */
    public void saveOrUpdateBIReportNode(BIReportNode biReportNode) {
        long uid = biReportNode.getUserId();
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        if (account != null) {
            // A negative id means a new node and gets the lowest free id; any other id, including
            // 0, replaces the node stored under that key.
            long id = biReportNode.getId() < 0 ? generateID(tdBIReport_idMap) : biReportNode.getId();
            biReportNode.setId(id);
            TableDataBIReportNode node = new TableDataBIReportNode(account.getUserName(), biReportNode);
            tdBIReport_idMap.put(new Long(id), node);
            TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet().iterator());
        }
    }

    /**
     * @param uid
     * @return List of BIReportNode of the given user.
     */
    public List findBIReportNodeByUserId(long uid) {
        List biReportList = new ArrayList();
        TableDataUser account = (TableDataUser) tdUser_idListMap.get(new Long(uid));
        if (account != null) {
            Iterator it = tdBIReport_idMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                TableDataBIReportNode tableBIReportNode = (TableDataBIReportNode) entry.getValue();
                if (ComparatorUtils.equals(account.getUserName(), tableBIReportNode.getUserName())) {
                    biReportList.add(tableBIReportNode.getBIReportNode(uid));
                }
            }
        }
        return biReportList;
    }

    /**
     * Nodes whose owner is no longer loaded are left out.
     */
    public List findAllBIReportNode() {
        List biReportList = new ArrayList();
        Iterator it = tdBIReport_idMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBIReportNode tableBIReportNode = (TableDataBIReportNode) entry.getValue();
            TableDataUser account = (TableDataUser) tdUser_NameListMap.get(tableBIReportNode.getUserName());
            if (account != null) {
                biReportList.add(tableBIReportNode.getBIReportNode(account.getId()));
            }
        }
        return biReportList;
    }

    /**
     * Returns the single node with this report name, or null when none exists or a second match
     * appears after one was resolved. If the first match's owner is not loaded, nothing is kept,
     * so a second match can still be returned.
     */
    public BIReportNode findBIReportNodeByName(String name) {
        BIReportNode biReportNode = null;
        Iterator it = tdBIReport_idMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBIReportNode tableBIReportNode = (TableDataBIReportNode) entry.getValue();
            if (ComparatorUtils.equals(name, tableBIReportNode.getReportName())) {
                if (biReportNode != null) {
                    return null;
                }
                TableDataUser account = (TableDataUser) tdUser_NameListMap.get(tableBIReportNode.getUserName());
                if (tableBIReportNode != null && account != null) {
                    biReportNode = tableBIReportNode.getBIReportNode(account.getId());
                }
            }

        }
        return biReportNode;
    }

    /**
     * Returns null when the node is missing or its owner name no longer resolves.
     */
    public BIReportNode findBIReportNodeById(long biReportNodeId) {
        TableDataBIReportNode node = (TableDataBIReportNode) tdBIReport_idMap.get(new Long(biReportNodeId));
        TableDataUser account = node == null ? null : (TableDataUser) tdUser_NameListMap.get(node.getUserName());
        if (node != null && account != null) {
            return node.getBIReportNode(account.getId());
        }
        return null;


    }

    public void deleteBIReportNodeById(long biReportId) {
        // Rewrites the BI report table even when the id was not present.
        tdBIReport_idMap.remove(new Long(biReportId));
        TableDataDAOControl.getInstance().writeTableDataBIReportMap(tdBIReport_idMap.entrySet().iterator());
    }

    /**
     * Makes the sharing rows for a template match the given user ids. Rows whose user is in the
     * array are kept and that id is taken out of the array; rows for other users are removed; each
     * id still left gets a new row. Example: existing users {1, 2} and new array {2, 3} drop the
     * row for 1, keep 2 and add 3. An id listed twice that has no row yet gets two rows.
     */
    public synchronized void resetSharedByReportIdAndUsers(long templateId, long[] userIds) {
        Iterator it = tdBISharedReport_idMap.entrySet().iterator();
        while (it.hasNext()) { //重置delete
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBISharedReportNode tableBIShareNode = (TableDataBISharedReportNode) entry.getValue();
            if (tableBIShareNode.getTemplateId() == templateId) {
                int index = ArrayUtils.indexOf(userIds, tableBIShareNode.getUserId());
                if (index >= 0) {
                    userIds = (long[]) ArrayUtils.remove(userIds, index);
                } else {
                    // Removing through the iterator is allowed during iteration, unlike removing
                    // from the map directly.
                    it.remove();
                }

            }
        }
        for (int i = 0; i < userIds.length; i++) {
            TableDataBISharedReportNode newNode = new TableDataBISharedReportNode(generateID(tdBISharedReport_idMap));
            newNode.setTemplateId(templateId);
            newNode.setUserId(userIds[i]);
            tdBISharedReport_idMap.put(new Long(newNode.getId()), newNode);
        }
        TableDataDAOControl.getInstance().writeTableDataBISharedReportMap(tdBISharedReport_idMap.entrySet().iterator());
    }


    /**
     * Synchronized on the instance like resetSharedByReportIdAndUsers, so it does not read the
     * sharing map while that method rewrites it; unknown user ids are skipped.
     */
    public synchronized User[] findUsersAccessableOfTemplateId(long templateId) {
        List userNodeList = new ArrayList();

        Iterator it = tdBISharedReport_idMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBISharedReportNode tableBIShareNode = (TableDataBISharedReportNode) entry.getValue();
            if (tableBIShareNode.getTemplateId() == templateId) {
                User user = findUserByUserId(tableBIShareNode.getUserId());
                if (user != null) {
                    userNodeList.add(user);
                }
            }
        }
        return (User[]) (User[]) userNodeList.toArray(new User[userNodeList.size()]);
    }


    /**
     * ArrayUtils.add returns a new, longer array on each match, so the result grows one element at
     * a time.
     */
    public long[] findTemplateIdsAccessable4UserId(long userId) {
        long[] templateIds = new long[0];
        Iterator it = tdBISharedReport_idMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            TableDataBISharedReportNode tableBIShareNode = (TableDataBISharedReportNode) entry.getValue();
            if (tableBIShareNode.getUserId() == userId) {
                templateIds = (long[]) ArrayUtils.add(templateIds, tableBIShareNode.getTemplateId());
            }
        }
        return templateIds;
    }


    //JRole ---------------------------------------------------------------

    /**
     * @param id
     * @return JRole with the given JRole id.
     */
    public CompanyRole findJRoleByCompanyRoleID(long id) {
        // Looks up the role built during the last user load, then rebuilds it as a CompanyRole;
        // null when absent or unresolvable.
        TableDataJRole role = (TableDataJRole) companyRoleIDListMap.get(new Long(id));

        return getJRoleByTdJRole(role);
    }

    /**
     * Needs the role's department id to still be in dp_idMap and its post name in id_postMap;
     * otherwise, or for a null input, it returns null. The result is a new CompanyRole each call.
     */
    private CompanyRole getJRoleByTdJRole(TableDataJRole tdJRole) {
        if (tdJRole != null) {
            Long dpId = tdJRole.getDpId();
            if (dpId != null){
                Department department = (Department) dp_idMap.get(dpId);
                Long postId = (Long) id_postMap.get(tdJRole.getPostName());
                if (department != null && postId != null){
                    CompanyRole role = new CompanyRole(tdJRole.getId());
                    role.setDepartmentId(dpId);
                    role.setPostId(postId);
                    role.setDescription(tdJRole.getDescription());
                    return role;
                }
            }
        }
        return null;
    }

    /**
     * Roles whose department or post no longer resolve are left out.
     */
    public List findAllJRole() {
        Iterator it = companyRoleIDListMap.entrySet().iterator();
        List roleList = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CompanyRole role = getJRoleByTdJRole((TableDataJRole) entry.getValue());
            if (role != null) {
                roleList.add(role);
            }
        }
        return roleList;

    }

    /**
     * @param fRole companyRole
     */
    public void saveJRole(CompanyRole fRole) {
        // Adds a company role only when the department and post exist and no role already has that
        // department id and post name. The new role takes the lowest free key of
        // companyRoleIDListMap, which is also set on fRole, and the full role table is rewritten.
        // When the pair already exists, fRole keeps its id and nothing is written.
        Department department = findDepartmentByID(fRole.getDepartmentId());
        String postName = findPostNameById(fRole.getPostId());
        if (department != null && postName != null) {
            boolean hasRole = false;
            Iterator it = this.companyRoleIDListMap.entrySet().iterator();
            while (it.hasNext()) {
                TableDataJRole tmpJrole = (TableDataJRole) ((Map.Entry) it.next()).getValue();
                if (ComparatorUtils.equals(Long.valueOf(department.getId()), tmpJrole.getDpId())
                        && ComparatorUtils.equals(postName, tmpJrole.getPostName())) {
                    hasRole = true;
                }
            }
            if (!hasRole) {
                long id = generateID(this.companyRoleIDListMap);
                fRole.setId(id);
                TableDataJRole tableDataJRole = new TableDataJRole(id);
                tableDataJRole.setDpName(department.getName());
                tableDataJRole.setPostName(postName);
                tableDataJRole.setDpId(department.getId());
                tableDataJRole.setDescription(fRole.getDescription());
                companyRoleIDListMap.put(new Long(id), tableDataJRole);
                TableDataDAOControl.getInstance().writeJRoleTableData(this.companyRoleIDListMap.entrySet().iterator());

            }
        }
    }

    /**
     * @param post
     * @return List of JRole with the given post.
     */
    public List findJRoleByPost(Post post) {
        // The post is identified by id and resolved to a name, because roles store post names; a
        // null post or unknown post id gives an empty list.
        List roles = new ArrayList();
        if (post != null) {
            String postName = findPostNameById(post.getId());
            if (postName != null) {
                Iterator it = companyRoleIDListMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    TableDataJRole tmpRole = (TableDataJRole) entry.getValue();

                    if (ComparatorUtils.equals(postName, tmpRole.getPostName())) {
                        CompanyRole fRole = getJRoleByTdJRole(tmpRole);
                        if (fRole != null) {
                            roles.add(fRole);
                        }
                    }
                }
            }
        }
        return roles;

    }

    /**
     * @param departmentId
     * @return List of JRole with the given department.
     */
    public List findJRoleByDepartment(Long departmentId) {
        // Compares against the resolved role's department id, so roles that do not resolve never
        // match.
        List roles = new ArrayList();
        if (departmentId != null) {
            Iterator it = companyRoleIDListMap.entrySet().iterator();
            CompanyRole fRole = null;
            TableDataJRole tmpRole = null;
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                tmpRole = (TableDataJRole) entry.getValue();
                fRole = getJRoleByTdJRole(tmpRole);
                if (fRole != null
                        && ComparatorUtils.equals(departmentId, Long
                        .valueOf(fRole.getDepartmentId()))) {
                    roles.add(fRole);
                }
            }
        }
        return roles;
    }

    /**
     * @param postId
     * @param departmentIds
     * @return List of JRole with the given postId and departmentIds.
     */
    public List<CompanyRole> findJRoleByPostAndDepartment(Long postId, Long[] departmentIds) {
        // Keeps roles of the given post whose department is in the array. Example: roles for post
        // 3 in departments 1, 2 and 5 with array {2, 5} return the last two. postId and every
        // array element must be non-null.
        Iterator it = findJRoleByPost(new Post(postId.longValue())).iterator();
        List tmpRols = new ArrayList();
        while (it.hasNext()) {
            CompanyRole tmpRole = (CompanyRole) it.next();
            boolean toAdd = false;
            for (int i = 0, len = departmentIds.length; i < len; i++) {
                if (tmpRole.getDepartmentId() == (departmentIds[i]).longValue()) {
                    toAdd = true;
                    break;
                }
            }
            if (toAdd) {
                tmpRols.add(tmpRole);
            }
        }
        return tmpRols;
    }


    /**
     * @param jRoleid
     * @return Set of entry privileges with the given company role id.
     */
    public Set findEntryPrivilegesByJRoleId(long jRoleid) {
        // These finders only pick which cached privilege map to scan; the shared helpers below
        // return the cached privilege objects themselves, not copies.
        return getEntryPrivilegeByRoleId(companyRolePrivilegeIDMap.entrySet().iterator(), jRoleid);

    }

    public Set findDepAndCRolePrivilegeByCompanyRoleId(long jRoleid) {
        return getDepAndCRolePrivilegeByRoleId(companyRoleDepAndCRoleIDMap.entrySet().iterator(), jRoleid);

    }

    public Set findTemplatePrivilegeByCompanyRoleId(long jRoleid) {
        return getTemplatePrivilegeByRoleId(companyRoleTemplateIDMap.entrySet().iterator(), jRoleid);
    }

    public Set findDataConnectionPrivilegesByCompanyRoleId(long id) {
        return getDataConnectionPrivilegeByRoleId(companyRoleDataConnectionIDMap.entrySet().iterator(), id);
    }

    public Set findTemplatePrivilegeByCustomRoleId(long id) {
        return getTemplatePrivilegeByRoleId(customRoleTemplateIDMap.entrySet().iterator(), id);
    }

    public Set findTemplatePrivilegeByCustomRoleName(String name) {
        return getTemplatePrivilegeByRoleName(customRoleTemplateIDMap.entrySet().iterator(), name);
    }

    public Set findDataConnectionPrivilegesByCustomRoleId(long id) {
        return getDataConnectionPrivilegeByRoleId(customRoleDataConnectionIDMap.entrySet().iterator(), id);
    }

    public Set findDataConnectionPrivilegesByCustomRoleName(String name) {
        // Unlike the other name-based finders, this one returns connection names (strings), not
        // privilege objects.
        return getDataConnectionPrivilegeByRoleName(customRoleDataConnectionIDMap.entrySet().iterator(), name);
    }

    public Set findDepAndCRolePrivilegeByCustomRoleId(long id) {
        return getDepAndCRolePrivilegeByRoleId(customRoleDepAndCRoleIDMap.entrySet().iterator(), id);
    }

    public Set findDepAndCRolePrivilegeByCustomRoleName(String name) {
        return getDepAndCRolePrivilegeByRoleName(customRoleDepAndCRoleIDMap.entrySet().iterator(), name);
    }


    public Set findESPrivilegesByJRoleId(long companyRoleid) {
        return getESPrivilegeByRoleId(companyRoleESPrivilegeIDMap.entrySet().iterator(), companyRoleid);
    }

    public Set findEntryPrivilegesBySRoleId(long customroleid) {
        return getEntryPrivilegeByRoleId(customRolePrivilegeIDMap.entrySet().iterator(), customroleid);
    }

    public Set findEntryPrivilegesBySRoleName(String roleName) {
        return getEntryPrivilegeByRoleName(customRolePrivilegeIDMap.entrySet().iterator(), roleName);
    }


    public Set findESPrivilegesBySRoleId(long customroleid) {
        return getESPrivilegeByRoleId(customRoleESPrivilegeIDMap.entrySet().iterator(), customroleid);
    }

    /**
     * Scans the whole map and keeps privileges whose role id equals the given id; the returned set
     * holds the cached objects.
     */
    private Set getEntryPrivilegeByRoleId(Iterator it, long jRoleid) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleEntryPrivilege privilege = (RoleEntryPrivilege) entry
                    .getValue();
            if (privilege.getRoleId() == jRoleid) {
                pris.add(privilege);
            }
        }
        return pris;

    }

    /**
     * Casts every value to the custom role type, so it is only used with the custom role entry
     * map.
     */
    private Set getEntryPrivilegeByRoleName(Iterator it, String roleName) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomRoleEntryPrivilege privilege = (CustomRoleEntryPrivilege) entry
                    .getValue();
            if (ComparatorUtils.equals(privilege.getRoleName(), roleName)) {
                pris.add(privilege);
            }
        }
        return pris;

    }


    /**
     * Matches by role id alone; ES privileges carry no role name.
     */
    private Set getESPrivilegeByRoleId(Iterator it, long jRoleid) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleESPrivilege privilege = (RoleESPrivilege) entry.getValue();
            if (privilege.getRoleId() == jRoleid) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    private Set getDepAndCRolePrivilegeByRoleId(Iterator it, long jRoleid) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleDepAndCRolePrivilege privilege = (RoleDepAndCRolePrivilege) entry
                    .getValue();
            if (privilege.getRoleid() == jRoleid) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    /**
     * Matches on the role name stored with each custom role privilege rather than on the role id.
     */
    private Set getDepAndCRolePrivilegeByRoleName(Iterator it, String roleName) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomRoleDepAndCRolePrivilege privilege = (CustomRoleDepAndCRolePrivilege) entry
                    .getValue();
            if (ComparatorUtils.equals(privilege.getRoleName(), roleName)) {
                pris.add(privilege);
            }
        }
        return pris;
    }


    private Set getDataConnectionPrivilegeByRoleId(Iterator it, long roleid) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleDataConnectionPrivilege privilege = (RoleDataConnectionPrivilege) entry
                    .getValue();
            if (privilege.getRoleId() == roleid) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    /**
     * Adds each matching privilege's connection name, so the set holds strings and repeats
     * collapse.
     */
    private Set getDataConnectionPrivilegeByRoleName(Iterator it, String roleName) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomRoleDataConnectionPrivilege privilege = (CustomRoleDataConnectionPrivilege) entry
                    .getValue();
            if (ComparatorUtils.equals(privilege.getRoleName(), roleName)) {
                pris.add(privilege.getName());
            }
        }
        return pris;
    }

    /**
     * Matches template privileges by role id only.
     */
    private Set getTemplatePrivilegeByRoleId(Iterator it, long roleid) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleTemplatePrivilege privilege = (RoleTemplatePrivilege) entry
                    .getValue();
            if (privilege.getRoleId() == roleid) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    private Set getTemplatePrivilegeByRoleName(Iterator it, String roleName) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomRoleTemplatePrivilege privilege = (CustomRoleTemplatePrivilege) entry
                    .getValue();
            if (ComparatorUtils.equals(privilege.getRoleName(), roleName)) {
                pris.add(privilege);
            }
        }
        return pris;
    }
    //Module privilege

    public Set findModulePrivilegesByJRoleId(long roleId) throws CloneNotSupportedException {
        return getModulePrivilegeByRoldId(companyRoleModuleIDMap.entrySet().iterator(), roleId);
    }

    public Set findModulePrivilegesBySRoleId(long roleId) throws CloneNotSupportedException {
        return getModulePrivilegeByRoldId(customRoleModuleIDMap.entrySet().iterator(), roleId);
    }

    public Set findModulePrivilegeBySRoleName(String roleName) throws CloneNotSupportedException {
        return getModulePrivilegeByRoleName(customRoleModuleIDMap.entrySet().iterator(), roleName);
    }

    /**
     * Casts each value to the custom role type, so it is only used with the custom role module
     * map.
     */
    private Set getModulePrivilegeByRoleName(Iterator it, String roleName) {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            CustomRoleModulePrivilege privilege = (CustomRoleModulePrivilege) entry.getValue();
            if (ComparatorUtils.equals(privilege.getRoleName(), roleName)) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    /**
     * Matches module privileges by role id only; despite the declared exception, nothing is
     * cloned.
     */
    private Set getModulePrivilegeByRoldId(Iterator it, long roldId) throws CloneNotSupportedException {
        Set pris = new HashSet();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleModulePrivilege privilege = (RoleModulePrivilege) entry.getValue();
            if (privilege.getRoleId() == roldId) {
                pris.add(privilege);
            }
        }
        return pris;
    }

    /**
     * An unknown plate name, or one never loaded by initRolePlateIDMap, gives an empty set.
     */
    public Set findPrivilegesByCompanyRoleIDWithPlateName(long jRoldId, String plateName) throws CloneNotSupportedException {
        Map roleIDMap = (Map) companyRolePlateIDMap.get(plateName);
        if (roleIDMap == null) {
            return new HashSet();
        }
        Iterator it = roleIDMap.entrySet().iterator();
        return getPrivilegesByRoleIdWithPlateName(it, jRoldId, plateName);
    }

    public Set findPrivilegesByCustomRoleIDWithPlateName(long sroldId, String plateName) throws CloneNotSupportedException {
        Map roleIDMap = (Map) customRolePlateIDMap.get(plateName);
        if (roleIDMap == null) {
            return new HashSet();
        }
        Iterator it = roleIDMap.entrySet().iterator();
        return getPrivilegesByRoleIdWithPlateName(it, sroldId, plateName);
    }

    /**
     * Converts each matching privilege's entry id into the plate's own object through
     * PlateFactory, then wraps those in relation objects keyed by the plate's relation class.
     */
    private Set getPrivilegesByRoleIdWithPlateName(Iterator it, long roldId, String plateName) throws CloneNotSupportedException {
        List pris = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            RoleEntryPrivilege privilege = (RoleEntryPrivilege) entry.getValue();
            if (privilege.getRoleId() == roldId) {
                pris.add(PlateFactory.createPrivilegeObject4Plate(privilege.getEntryid(), plateName));
            }
        }
        return getSetFromList(pris, ClassArrayKey.getInstance(
                new Class[]{PlateFactory.getRelationClassWithPlateName(plateName)}), false);
    }

    /**
     * The role is resolved from the company roles built at the last user load; an unresolved id
     * makes the update return false without changing the map.
     */
    public boolean updateJRoleEntryPrivileges(long jRoleId,
                                              List toAddList, List toRemoveList) {
        CompanyRole role = findJRoleByCompanyRoleID(jRoleId);
        return updateRoleEntryPrivileges(role, toAddList, toRemoveList,
                companyRolePrivilegeIDMap, true);
    }

    public boolean updateJRoleTemplatePrivileges(long companyRole,
                                                 List toAddList, List toRemoveList) {
        CompanyRole role = findJRoleByCompanyRoleID(companyRole);
        return updateRoleTemplatePrivileges(role, toAddList, toRemoveList,
                companyRoleTemplateIDMap, true);
    }

    public boolean updateSRoleTemplatePrivileges(long sRoleid, List toAddList,
                                                 List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleid);
        return updateRoleTemplatePrivileges(sRole, toAddList, toRemoveList,
                customRoleTemplateIDMap, false);
    }

    public boolean updateJRoleDataConnectionPrivileges(long companyRoleId,
                                                       List toAddList, List toRemoveList) {
        CompanyRole role = findJRoleByCompanyRoleID(companyRoleId);
        return updateRoleDataConnectionPrivileges(role, toAddList, toRemoveList, companyRoleDataConnectionIDMap, true);
    }

    public boolean updateSRoleDataConnectionPrivileges(long roleId, List toAdd, List toRemove) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(roleId);
        return updateRoleDataConnectionPrivileges(sRole, toAdd, toRemove, customRoleDataConnectionIDMap, false);
    }

    public boolean updateSRoleDataConnectionPrivileges(String roleName, List toAdd, List toRemove) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleName(roleName);
        return updateRoleDataConnectionPrivileges(sRole, toAdd, toRemove, customRoleDataConnectionIDMap, false);
    }


    public boolean updateSRoleTemplatePrivileges(String roleName, List toAdd, List toRemove) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleName(roleName);
        return updateRoleTemplatePrivileges(sRole, toAdd, toRemove, customRoleTemplateIDMap, false);
    }


    public boolean updateJRoleESPrivileges(long roleId, List toAdd, List toRemove) {
        CompanyRole role = findJRoleByCompanyRoleID(roleId);
        return updateRoleESPrivileges(role, toAdd, toRemove,
                companyRoleESPrivilegeIDMap, true);
    }


    public boolean updateSRoleEntryPrivileges(long sRoleid, List toAddList,
                                              List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleid);
        return updateRoleEntryPrivileges(sRole, toAddList, toRemoveList,
                customRolePrivilegeIDMap, false);
    }

    public boolean updateSRoleEntryPrivileges(String sRoleName, List toAddList,
                                              List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleName(sRoleName);
        return updateRoleEntryPrivileges(sRole, toAddList, toRemoveList,
                customRolePrivilegeIDMap, false);
    }

    public boolean updateSRoleESPrivileges(long sRoleid, List toAddList,
                                           List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleid);
        return updateRoleESPrivileges(sRole, toAddList, toRemoveList,
                customRoleESPrivilegeIDMap, false);
    }

    /**
     * The department and company role table is written only when the update succeeded, i.e. when
     * the role resolved.
     */
    public boolean updateCompanyRoleDepAndCRolePrivileges(long jRoleId, List toAddList, List toRemoveList) {
        CompanyRole role = findJRoleByCompanyRoleID(jRoleId);
        if (updateRoleDepAndCRolePrivileges(role, toAddList, toRemoveList, companyRoleDepAndCRoleIDMap, true)) {
            TableDataDAOControl.getInstance().writeCompanyRoleDepAndCRolePrivilegeTableData(companyRoleDepAndCRoleIDMap.entrySet()
                    .iterator());
            return true;
        }
        return false;
    }

    /**
     * The custom role is looked up as a clone, so the update reads its id and name but never
     * changes the cached role.
     */
    public boolean updateCustomRoleDepAndCRolePrivileges(long sRoleId, List toAddList, List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleId);
        if (this.updateRoleDepAndCRolePrivileges(sRole, toAddList,
                toRemoveList, customRoleDepAndCRoleIDMap, false)) {
            TableDataDAOControl.getInstance()
                    .writeCustomRoleDepAndCRolePrivilegeTableData(
                            customRoleDepAndCRoleIDMap.entrySet().iterator());
            return true;
        }
        return false;

    }

    public boolean updateCustomRoleDepAndCRolePrivileges(String sRoleName, List toAddList, List toRemoveList) throws Exception {

        CustomRole sRole = findSRoleBySRoleName(sRoleName);

        if (this.updateRoleDepAndCRolePrivileges(sRole, toAddList,
                toRemoveList, customRoleDepAndCRoleIDMap, false)) {
            TableDataDAOControl.getInstance()
                    .writeCustomRoleDepAndCRolePrivilegeTableData(
                            customRoleDepAndCRoleIDMap.entrySet().iterator());
            return true;
        }
        return false;

    }

    /**
     * makeTemplateTable edits pri_IDMap in place and returns it, so the whole updated map, not
     * just the changes, is written back.
     */
    private boolean updateRoleTemplatePrivileges(DAOBean role, List toAddList, List toRemoveList, Map pri_IDMap, boolean isJRole) {
        if (role != null) {
            Map tmpTable = makeTemplateTable(role, toAddList, toRemoveList, pri_IDMap, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleTemplatePrivilegeTableData(tmpTable.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleTemplatePrivilegeTableData(tmpTable.entrySet().iterator());
            }
            return true;
        }
        return false;
    }

    private boolean updateRoleDataConnectionPrivileges(DAOBean role, List toAddList, List toRemoveList, Map pri_IDMap, boolean isJRole) {
        if (role != null) {
            Map tmpTable = makeDataConnectionTable(role, toAddList, toRemoveList, pri_IDMap, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleDataConnectionPrivilegeTableData(tmpTable.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleDataConnectionPrivilegeTableData(tmpTable.entrySet().iterator());
            }
            return true;
        }
        return false;
    }

    private boolean updateRoleEntryPrivileges(DAOBean role, List toAddList,
                                              List toRemoveList, Map pri_IDMap, boolean isJRole) {
        if (role != null) {
            Map tmpTable = makeTable(role, toAddList, toRemoveList, pri_IDMap,
                    isJRole);

            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleEnrtyPrivilegeTableData(
                        tmpTable.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleEnrtyPrivilegeTableData(
                        tmpTable.entrySet().iterator());
            }
            return true;
        }
        return false;
    }

    /**
     * Removals are applied before additions, so an item in both lists ends up present with a new
     * id; a null map returns true with nothing changed.
     */
    private boolean updateRoleDepAndCRolePrivileges(DAOBean role, List toAddList, List toRemoveList,
                                                    Map DepAndCRole_pri_IDMap, boolean isJRole) {
        if (role != null) {

            if (DepAndCRole_pri_IDMap == null) {
                return true;
            }
            removeDepAndCRolePrivilege(role, toRemoveList, DepAndCRole_pri_IDMap, isJRole);
            addRoleDepAndCRolePrivilege(role, toAddList, DepAndCRole_pri_IDMap, isJRole);
            return true;
        }
        return false;
    }

    /**
     * Each item is a string whose first character is the type and whose remainder is the target
     * id, with an optional minus sign. Example: "2-15" gives type 2 and id -15, while "112" gives
     * type 1 and id 12. For custom roles the privilege is rebuilt as the custom subtype carrying
     * the role name, and the generated id is set again on it.
     */
    private void addRoleDepAndCRolePrivilege(DAOBean role, List toAddList, Map DepAndCRole_pri_IDMap, boolean isJRole) {
        if (toAddList != null && !toAddList.isEmpty()) {
            Iterator it = toAddList.iterator();
            while (it.hasNext()) {
                String str = String.valueOf(it.next());
                RoleDepAndCRolePrivilege privilege = new RoleDepAndCRolePrivilege();
                long id = generateID(DepAndCRole_pri_IDMap);
                privilege.setId(id);
                privilege.setRoleid(role.getId());
                privilege.setType(Integer.parseInt(str.substring(0, 1)));
                if (str.substring(1).startsWith("-")) {
                    privilege.setDeporcroleid(0 - Long.parseLong(str.substring(2)));
                } else {
                    privilege.setDeporcroleid(Long.parseLong(str.substring(1)));
                }
                if (!isJRole) {
                    privilege = new CustomRoleDepAndCRolePrivilege(privilege.getRoleid(), privilege.getType(), privilege.getDeporcroleid(),
                            ((CustomRole) role).getRolename());
                    privilege.setId(id);
                }
                DepAndCRole_pri_IDMap.put(id, privilege);
            }
        }
    }

    /**
     * Only privileges belonging to this role, per isSameRole, are considered. A remove string
     * starting with "2" is type 2 with an optional minus sign; any other string is type 1 and its
     * remainder is parsed as is, so "1-3" gives type 1 and id -3. Matching keys are collected and
     * removed after the scan.
     */
    private void removeDepAndCRolePrivilege(DAOBean role, List toRemoveList, Map DepAndCRole_pri_IDMap, boolean isJRole) {
        if (toRemoveList != null && !toRemoveList.isEmpty()) {
            List tmpRemoveKeys = new ArrayList();
            Iterator it = DepAndCRole_pri_IDMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                RoleDepAndCRolePrivilege depAndCRolePrivilege = (RoleDepAndCRolePrivilege) entry.getValue();

                if (isSameRole(depAndCRolePrivilege, role)) {
                    Iterator removeIt = toRemoveList.iterator();

                    while (removeIt.hasNext()) {
                        String removeStr = String.valueOf(removeIt.next());
                        long type, deporcroleid;
                        if (removeStr.startsWith("2")) {
                            type = 2;
                            if (removeStr.substring(1).startsWith("-")) {
                                deporcroleid = 0 - Long.parseLong(removeStr.substring(2));
                            } else {
                                deporcroleid = Long.parseLong(removeStr.substring(1));
                            }
                        } else {
                            type = 1;
                            deporcroleid = Long.parseLong(removeStr.substring(1));
                        }
                        if (depAndCRolePrivilege.getDeporcroleid() == deporcroleid && depAndCRolePrivilege.getType() == type) {
                            tmpRemoveKeys.add(entry.getKey());
                            break;
                        }
                    }
                }

            }
            Iterator itForRemove = tmpRemoveKeys.iterator();
            while (itForRemove.hasNext()) {
                DepAndCRole_pri_IDMap.remove(itForRemove.next());
            }

        }
    }

    /**
     * makeESTable edits the map in place and the whole map is written back; a null role returns
     * false with nothing changed.
     */
    private boolean updateRoleESPrivileges(DAOBean role, List toAddList, List toRemoveList, Map pri_IDMap, boolean isJRole) {
        if (role != null) {
            Map tmpTable = makeESTable(role, toAddList, toRemoveList, pri_IDMap, isJRole);
            if (isJRole) {
                TableDataDAOControl.getInstance().writeJRoleESPrivilegeTableData(
                        tmpTable.entrySet().iterator());
            } else {
                TableDataDAOControl.getInstance().writeSRoleESPrivilegeTableData(
                        tmpTable.entrySet().iterator());
            }
            return true;
        }
        return false;
    }

    /**
     * Removal first matches this role's privileges by connection name; each added name then gets
     * the lowest free id with view set to 1. Custom roles store the custom subtype carrying the
     * role name.
     */
    private Map makeDataConnectionTable(DAOBean role, List toAddList, List toRemoveList,
                                        Map pri_IDMap, boolean isJRole) {
        //first remove
        if (toRemoveList != null && !toRemoveList.isEmpty()) {
            List tmpRemoveKeys = new ArrayList();
            Iterator it = pri_IDMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                RoleDataConnectionPrivilege privilege = (RoleDataConnectionPrivilege) entry
                        .getValue();
                if (isSameRole(privilege, role)) {
                    Iterator removeIt = toRemoveList.iterator();
                    while (removeIt.hasNext()) {
                        String str = String.valueOf(removeIt.next());
                        if (ComparatorUtils.equals(privilege.getName(), str)) {
                            tmpRemoveKeys.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator itForRemove = tmpRemoveKeys.iterator();
            while (itForRemove.hasNext()) {
                pri_IDMap.remove(itForRemove.next());
            }
        }
        if (toAddList != null && !toAddList.isEmpty()) {
            Iterator it = toAddList.iterator();
            while (it.hasNext()) {
                String str = String.valueOf(it.next());
                RoleDataConnectionPrivilege privilege = new RoleDataConnectionPrivilege();
                long id = generateID(pri_IDMap);
                privilege.setId(id);
                privilege.setRoleId(role.getId());
                privilege.setName(str);
                privilege.setView(1);
                if (!isJRole) {
                    privilege = new CustomRoleDataConnectionPrivilege(role.getId(), str, 1, ((CustomRole) role).getRolename());
                    privilege.setId(id);
                }
                pri_IDMap.put(id, privilege);
            }
        }
        return pri_IDMap;
    }


    /**
     * Removal matches this role's privileges by path. Added privileges are the caller's own
     * objects, given a new id and this role's id; for custom roles a custom copy with the role
     * name is stored instead.
     */
    private Map makeTemplateTable(DAOBean role, List toAddList,
                                  List toRemoveList, Map pri_IDMap, boolean isJRole) {
        if (toRemoveList != null && !toRemoveList.isEmpty()) {
            List tmpRemoveKeys = new ArrayList();
            Iterator it = pri_IDMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege) entry
                        .getValue();
                if (isSameRole(roleTemplatePrivilege, role)) {
                    Iterator removeIt = toRemoveList.iterator();
                    while (removeIt.hasNext()) {
                        RoleTemplatePrivilege toRemove = (RoleTemplatePrivilege) removeIt.next();
                        if (ComparatorUtils.equals(roleTemplatePrivilege.getPath(), toRemove.getPath())) {
                            tmpRemoveKeys.add(entry.getKey());
                            break;
                        }
                    }
                }
            }
            Iterator itForRemove = tmpRemoveKeys.iterator();
            while (itForRemove.hasNext()) {
                pri_IDMap.remove(itForRemove.next());
            }
        }
        if (toAddList != null && !toAddList.isEmpty()) {
            Iterator toAddIt = toAddList.iterator();
            while (toAddIt.hasNext()) {
                RoleTemplatePrivilege toAdd = (RoleTemplatePrivilege) toAddIt.next();
                long id = generateID(pri_IDMap);
                toAdd.setId(id);
                toAdd.setRoleId(role.getId());
                if (!isJRole) {
                    toAdd = new CustomRoleTemplatePrivilege(role.getId(), toAdd.getPath(),
                            toAdd.getPage(), toAdd.getWrite(), toAdd.getDesign(),
                            ((CustomRole) role).getRolename());
                    toAdd.setId(id);
                }
                pri_IDMap.put(id, toAdd);
            }
        }
        return pri_IDMap;
    }

    /**
     * Roles with ids at or below -1000 were created from the user table and get their ids anew on
     * each load, depending on row order. So they are matched by the role name stored on the
     * privilege, and only when both objects are the custom subtypes. Example: role -1000 named
     * Audit matches a privilege named Audit whatever role id it stores, while role 5 matches only
     * role id 5.
     */
    private boolean isSameRole(RoleEntryPrivilege privilege, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            if (!(privilege instanceof CustomRoleEntryPrivilege) || !(role instanceof CustomRole)) {
                return false;
            }
            return ComparatorUtils.equals(((CustomRoleEntryPrivilege) privilege).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == privilege.getRoleId();
        }
    }

    /**
     * Same rule as the entry privilege overload, for module privileges.
     */
    private boolean isSameRole(RoleModulePrivilege privilege, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            if (!(privilege instanceof CustomRoleModulePrivilege) || !(role instanceof CustomRole)) {
                return false;
            }
            return ComparatorUtils.equals(((CustomRoleModulePrivilege) privilege).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == privilege.getRoleId();
        }
    }

    /**
     * Same rule for template privileges.
     */
    private boolean isSameRole(RoleTemplatePrivilege privilege, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            if (!(privilege instanceof CustomRoleTemplatePrivilege) || !(role instanceof CustomRole)) {
                return false;
            }
            return ComparatorUtils.equals(((CustomRoleTemplatePrivilege) privilege).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == privilege.getRoleId();
        }
    }

    /**
     * Same rule for data connection privileges.
     */
    private boolean isSameRole(RoleDataConnectionPrivilege privilege, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            if (!(privilege instanceof CustomRoleDataConnectionPrivilege) || !(role instanceof CustomRole)) {
                return false;
            }
            return ComparatorUtils.equals(((CustomRoleDataConnectionPrivilege) privilege).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == privilege.getRoleId();
        }
    }

    /**
     * Same rule for department and company role privileges, which expose their role id as
     * getRoleid.
     */
    private boolean isSameRole(RoleDepAndCRolePrivilege privilege, DAOBean role) {
        if (role.getId() <= SYNCROLEIDSTARTINGID) {
            if (!(privilege instanceof CustomRoleDepAndCRolePrivilege) || !(role instanceof CustomRole)) {
                return false;
            }
            return ComparatorUtils.equals(((CustomRoleDepAndCRolePrivilege) privilege).getRoleName(), ((CustomRole) role).getRolename());
        } else {
            return role.getId() == privilege.getRoleid();
        }
    }

    /**
     * Removes this role's entry privileges whose entry id and type both match an item in the
     * remove list. It then adds one privilege per item with the lowest free id, copying view,
     * authorized and edit from the item; custom roles also get the role name.
     */
    private Map makeTable(DAOBean role, List toAddList, List toRemoveList,
                          Map pri_IDMap, boolean isJRole) {
        if (toRemoveList != null && !toRemoveList.isEmpty()) {
            List tmpRemoveKeys = new ArrayList();
            Iterator it = pri_IDMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                RoleEntryPrivilege privilege = (RoleEntryPrivilege) entry
                        .getValue();
                if (isSameRole(privilege, role)) {
                    Iterator removeIt = toRemoveList.iterator();
                    while (removeIt.hasNext()) {
                        EntryTypeAndID privilegeStr = (EntryTypeAndID) removeIt
                                .next();
                        if (privilegeStr.getId() == privilege.getEntryid()
                                && privilegeStr.getType() == privilege.getType()) {
                            tmpRemoveKeys.add(entry.getKey());
                            break;
                        }
                    }
                }

            }
            Iterator itForRemove = tmpRemoveKeys.iterator();
            while (itForRemove.hasNext()) {
                pri_IDMap.remove(itForRemove.next());
            }

        }

        if (toAddList != null && !toAddList.isEmpty()) {
            Iterator it = toAddList.iterator();
            while (it.hasNext()) {
                EntryTypeAndID privilegeStr = (EntryTypeAndID) it.next();
                long id = generateID(pri_IDMap);
                RoleEntryPrivilege entryPrivilege = isJRole ? new CompanyRoleEntryPrivilege(id)
                        : new CustomRoleEntryPrivilege(id);
                entryPrivilege.setEntryid(privilegeStr.getId());
                entryPrivilege.setRoleId(role.getId());
                entryPrivilege.setType(privilegeStr.getType());
                entryPrivilege.setView(privilegeStr.getView());
                entryPrivilege.setAuthorized(privilegeStr.getAuthorized());
                entryPrivilege.setEdit(privilegeStr.getEdit());
                if (!isJRole) {
                    ((CustomRoleEntryPrivilege) entryPrivilege).setRoleName(((CustomRole) role).getRolename());
                }
                pri_IDMap.put(id, entryPrivilege);
            }
        }
        return pri_IDMap;

    }


    /**
     * Compares role ids directly instead of using isSameRole, so a synced role only matches ES
     * privileges saved under its current negative id. Additions copy only entry id and type.
     */
    private Map makeESTable(DAOBean role, List toAddList, List toRemoveList,
                            Map pri_IDMap, boolean isJRole) {
        if (toRemoveList != null && !toRemoveList.isEmpty()) {
            List tmpRemoveKeys = new ArrayList();
            Iterator it = pri_IDMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                RoleESPrivilege privilege = (RoleESPrivilege) entry
                        .getValue();
                if (privilege.getRoleId() == role.getId()) {
                    Iterator removeIt = toRemoveList.iterator();
                    while (removeIt.hasNext()) {
                        EntryTypeAndID privilegeStr = (EntryTypeAndID) removeIt
                                .next();
                        if (privilegeStr.getId() == privilege.getEntryid()
                                && privilegeStr.getType() == privilege.getType()) {
                            tmpRemoveKeys.add(entry.getKey());
                            break;
                        }
                    }
                }

            }
            Iterator itForRemove = tmpRemoveKeys.iterator();
            while (itForRemove.hasNext()) {
                pri_IDMap.remove(itForRemove.next());
            }

        }

        if (toAddList != null && !toAddList.isEmpty()) {
            Iterator it = toAddList.iterator();
            while (it.hasNext()) {
                EntryTypeAndID privilegeStr = (EntryTypeAndID) it.next();
                long id = generateID(pri_IDMap);
                RoleESPrivilege esPrivilege = isJRole ? new CompanyRoleESPrivilege(id)
                        : new CustomRoleESPrivilege(id);
                esPrivilege.setEntryid(privilegeStr.getId());
                esPrivilege.setRoleId(role.getId());
                esPrivilege.setType(privilegeStr.getType());
                pri_IDMap.put(new Long(id), esPrivilege);
            }
        }
        return pri_IDMap;

    }


    /**
     * The module table is written only when the role resolved; otherwise false is returned and
     * nothing is written.
     */
    public boolean updateJRoleModulePrivileges(long roleId, List toAdd, List toRemove) {
        CompanyRole role = findJRoleByCompanyRoleID(roleId);
        if (updateRoleModuleAndPlatesPrivileges(role, toAdd, toRemove, companyRoleModuleIDMap, true)) {
            TableDataDAOControl.getInstance().writeJRole_ModulePrivilegeTableData(
                    companyRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }


    public boolean updateSRoleModulePrivileges(long sRoleid, List toAddList, List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleid);
        if (updateRoleModuleAndPlatesPrivileges(sRole, toAddList, toRemoveList, customRoleModuleIDMap, false)) {
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(
                    customRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    public boolean updateSRoleModulePrivileges(String sRoleName, List toAddList, List toRemoveList) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleName(sRoleName);
        if (updateRoleModuleAndPlatesPrivileges(sRole, toAddList, toRemoveList, customRoleModuleIDMap, false)) {
            TableDataDAOControl.getInstance().writeSRole_ModulePrivilegeTableData(
                    customRoleModuleIDMap.entrySet().iterator());
            return true;
        }
        return false;
    }

    /**
     * Removes this role's module privileges whose module id matches an item to remove, then adds
     * the caller's objects with a new lowest free id and this role's id; custom roles store a
     * custom copy carrying the role name. A null map returns true with nothing changed.
     */
    private boolean updateRoleModuleAndPlatesPrivileges(DAOBean role, List toAddList, List toRemoveList, Map moudle_pri_IDMap, boolean isJRole) {
        if (role != null) {
            if (moudle_pri_IDMap == null) {
                return true;
            }
            if (toRemoveList != null && !toRemoveList.isEmpty()) {
                List tmpRemoveKeys = new ArrayList();
                Iterator it = moudle_pri_IDMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    RoleModulePrivilege privilege = (RoleModulePrivilege) entry
                            .getValue();
                    if (isSameRole(privilege, role)) {
                        Iterator removeIt = toRemoveList.iterator();
                        while (removeIt.hasNext()) {
                            RoleModulePrivilege templatePrivilege = (RoleModulePrivilege) removeIt
                                    .next();
                            if (templatePrivilege.getModuleid() == privilege.getModuleid()) {
                                tmpRemoveKeys.add(entry.getKey());
                                break;
                            }

                        }
                    }

                }
                Iterator itForRemove = tmpRemoveKeys.iterator();
                while (itForRemove.hasNext()) {
                    moudle_pri_IDMap.remove(itForRemove.next());
                }

            }
            if (toAddList != null && !toAddList.isEmpty()) {
                Iterator it = toAddList.iterator();
                while (it.hasNext()) {
                    RoleModulePrivilege modulePrivilege = (RoleModulePrivilege) it.next();
                    long id = generateID(moudle_pri_IDMap);
                    modulePrivilege.setId(id);
                    modulePrivilege.setRoleId(role.getId());
                    if (!isJRole) {
                        modulePrivilege = new CustomRoleModulePrivilege(modulePrivilege.getRoleId(),
                                modulePrivilege.getModuleid(),
                                modulePrivilege.getView(),
                                modulePrivilege.getAuthorized(),
                                ((CustomRole) role).getRolename());
                        modulePrivilege.setId(id);
                    }
                    moudle_pri_IDMap.put(id, modulePrivilege);
                }

            }
            return true;
        }
        return false;
    }

    /**
     * A plate without a loaded privilege map returns true with nothing written; otherwise the
     * plate map is updated in place and written under the plate name.
     */
    public boolean updateCompanyRolePlatePrivileges(long jRoleId, List toAddList, List toRemoveList, String plateName) {
        CompanyRole role = findJRoleByCompanyRoleID(jRoleId);
        Map plateMap = (Map) companyRolePlateIDMap.get(plateName);
        if (plateMap == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(role, toAddList, toRemoveList, plateMap, true)) {
            TableDataDAOControl.getInstance().writeJRole_PlatePrivilegeTableData(plateMap.entrySet().iterator(), plateName);
            return true;
        }
        return false;

    }

    /**
     * Mirrors the company role version against customRolePlateIDMap; the custom role is looked up
     * as a clone by id, and a missing plate map again returns true with nothing written.
     */
    public boolean updateCustomRolePlatePrivileges(long sRoleid, List toAddList, List toRemoveList, String plateName) throws CloneNotSupportedException {
        CustomRole sRole = findSRoleBySRoleID(sRoleid);
        Map plateMap = (Map) customRolePlateIDMap.get(plateName);
        if (plateMap == null) {
            return true;
        }
        if (updateRoleModuleAndPlatesPrivileges(sRole, toAddList, toRemoveList, plateMap, true)) {
            TableDataDAOControl.getInstance().writeSRole_PlatePrivilegeTableData(plateMap.entrySet().iterator(), plateName);
            return true;
        }
        return false;
    }

}
