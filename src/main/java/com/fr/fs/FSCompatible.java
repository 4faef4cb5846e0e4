/*
 * Migrates role and privilege data from the older privilege manager into this platform's role,
 * module and template privilege stores. One shared instance exposes three entry points.
 * makePlatFormCompatible copies the authentication provider's settings into FSConfig.
 * makeFSCompatible turns user job relations into company roles and rewrites module privileges.
 * makeCompatible creates custom roles from the provider's authorities and then moves template and
 * data-connection allocations onto them. Each write to a role DAO is followed by a reload of the
 * matching cache, and a full cache rebuild is the fallback when that reload throws.
 */
package com.fr.fs;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataCompanyRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.util.HashTable;

public class FSCompatible {

    /**
     * Created eagerly. The class keeps no other state, so every method acts on global singletons
     * such as FSConfig, PrivilegeManager and the role controls and caches.
     */
    private static FSCompatible fsCompatible = new FSCompatible();

    private FSCompatible(){
    }

    public static FSCompatible getInstance(){
        return fsCompatible;
    }

    /**
     * 兼容平台角色及模板、数据连接权限
     * @throws Exception
     */
    public void makeCompatible() throws Exception {
        // The order matters. The allocation pass looks up each authority by custom role name and
        // skips names it cannot find, so running it first would silently drop template and
        // data-connection privileges for authorities that have no role yet.
        makePlatFormRoleCompatible();
        initTemplateAndDataConnectionPrivilegeCompatible();
    }

    /**
     * 与plat兼容
     * @throws Exception
     */
    public void makePlatFormCompatible() throws Exception {
        makePrivilegeManagerCompatible();
    }

    /**
     * 与fs兼容
     * @throws Exception
     */
    public void makeFSCompatible() throws Exception{
        makeCompanyRoleCompatible();
        makeModulePrivilegeCompatible();
    }

    /**
     * 与Plat角色的兼容
     */
    public void makePlatFormRoleCompatible(){
        AuthenticationProvider authenticationProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
        if (authenticationProvider instanceof DaoAuthenticationProvider){
            DaoAuthenticationProvider authenticationProvider1 = (DaoAuthenticationProvider)authenticationProvider;
            // Authorities are left untouched only when FS support is off and the DAO provider
            // reads users and roles from the same table data. Every other provider type goes on to
            // create custom roles.
            if (!FSRegisterForBI.isSupportFS() && ComparatorUtils.equals(authenticationProvider1.getUserConfig().tableDataName, authenticationProvider1.getRoleConfig().tableDataName)){
                return;
            }
        }
        try {
        	//把普通角色合并回自定义角色
        	Authority[] authoritys = authenticationProvider.listAuthorities();
        	for (Authority authority : authoritys) {
				String name = authority.getName();
				CustomRole role = new CustomRole(name,"");
				// An authority name becomes a custom role, built from the name and an empty
				// string, only when no role of that name exists. Running this step again therefore
				// adds no duplicates.
				if (CustomRoleControl.getInstance().findByCustomRoleName(name) == null) {
					CustomRoleControl.getInstance().addCustomRole(role);
				}
			}
        } catch (Exception e){
            // Any failure, including one from listAuthorities, is logged by message only. Roles
            // added before the failure stay in place.
            FRContext.getLogger().error(e.getMessage());
        }

    }

    /**
     * 与老版本的职位兼容
     */
    private void makeCompanyRoleCompatible(){
        // Company roles are derived only when FS support is on and the control type is not 1.
        if (!FSRegisterForBI.isSupportFS() || FSConfig.getInstance().getControl().getControlType() == 1) {
			return;
		}
        try{
            // Each job relation of every user is passed to addCompanyRole as a post id and
            // department id pair. A pair held by several users is passed once per user.
            List users = UserControl.getInstance().findAllUserWithoutSort();
            User user;
            int size = users.size();
            for (int i = 0; i < size; i++) {
    	    	user = (User)users.get(i);
    	    	Set jobSet =  UserControl.getInstance().getJobs(user.getId());
    	    	for(Iterator it = jobSet.iterator(); it.hasNext(); ){
    	    		RelationObject ro = (RelationObject)it.next();
    	    		// Both values are unboxed from Long. A null value throws, and like any other
    	    		// failure it ends the whole loop and is logged by message.
    	    		long postId = (Long)ro.getValue(Post.class);
    	    		long departmentId = (Long)ro.getValue(Department.class);
    	    		CompanyRoleControl.getInstance().addCompanyRole(new CompanyRole(postId, departmentId, ""));
    	    	}
            }
        } catch (Exception e){
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 与老版本的Privilege兼容
     * @throws Exception
     */
    private void makePrivilegeManagerCompatible() throws Exception{
        AuthenticationProvider authenticationProvider = PrivilegeManager.getInstance().getAuthenticationProvider();

        FSConfig fsConfig = FSConfig.getInstance();
        // The provider type decides what is copied. A DAO provider has its user table mapping
        // parsed into the table-data control. LDAP and HTTP providers have their connection
        // settings copied into FSConfig. Any other provider only sets the authenticate type to
        // default.
        if (authenticationProvider instanceof DaoAuthenticationProvider){
        	//把用户，普通角色合并回tableData
			combineTableData((DaoAuthenticationProvider)authenticationProvider);
			
        } else if (authenticationProvider instanceof LDAPAuthenticationProvider){
            LDAPAuthenticationProvider ldapAuthenticationProvider = (LDAPAuthenticationProvider) authenticationProvider;
            fsConfig.setLdapUrl(ldapAuthenticationProvider.getUrl());
            fsConfig.setReferral(ldapAuthenticationProvider.getReferral());
            fsConfig.setContextFactory(ldapAuthenticationProvider.getContextFactory());
            fsConfig.setAuthentication(ldapAuthenticationProvider.getRoleAttribute());
            fsConfig.setLdapSearchBase(ldapAuthenticationProvider.getSearchBase());
            fsConfig.setPrincipalSuffix(ldapAuthenticationProvider.getPrincipalSuffix());
            fsConfig.setLdapSystemName(ldapAuthenticationProvider.getSystemUsername());
            fsConfig.setLdapSystemPassword(ldapAuthenticationProvider.getSystemPassword());
            fsConfig.setAuthenticateType("ldap");
        } else if (authenticationProvider instanceof HttpAuthenticationProvider){
            HttpAuthenticationProvider httpAuthenticationProvider = (HttpAuthenticationProvider) authenticationProvider;
            fsConfig.setAuthenticateType("http");
            fsConfig.setHttpUrl(httpAuthenticationProvider.getUrl());
        } else {
            fsConfig.setAuthenticateType("default");
        }
    }

    /**
     * 模块权限兼容
     * @throws Exception
     */
    private void makeModulePrivilegeCompatible() throws Exception {
        // Control type 0 rewrites privileges in the HSQL stores. Any other type rewrites the
        // table-data rows, first for company roles and then for custom roles.
        if (FSConfig.getInstance().getControl().getControlType() == 0){
            hsqlGradeAuthorityCompatible();
        } else {
            syncModulePrivilegeCompatible(true);
            syncModulePrivilegeCompatible(false);
        }
    }

    /**
     * 遍历模块权限，迁移权限分级并移动老版本的系统监控模块
     * @param isCompanyRole
     * @throws Exception
     */
    private void syncModulePrivilegeCompatible(boolean isCompanyRole) throws Exception {
        // Company roles read the JRole module table and custom roles the SRole module table. Each
        // row is read with column 1 as the role id, 3 as the module id, 4 as view and 5 as
        // authorized.
        EmbeddedTableData embeddedTableData = isCompanyRole ? TableDataDAOControl.getInstance().getJRole_ModuleTableData()
                                        : TableDataDAOControl.getInstance().getSRole_ModuleTableData();
        // Maps each role that has any row for modules 9 to 12 to whether at least one of those
        // rows was authorized. An entry starts as false and is only ever raised to true.
        Map<Long, Boolean> systemMonitorOperation = new HashMap<Long, Boolean>();
        for (int i = 0, size = embeddedTableData.getRowCount(); i < size; i++) {
            long moduleId = Long.parseLong(embeddedTableData.getValueAt(i, 3).toString());
            long roleId = Long.parseLong(embeddedTableData.getValueAt(i, 1).toString());
            // A null view counts as 1 and a null authorized as 0. Non-null cells must parse as
            // longs, or the method throws and stops the rest of the migration.
            long view = embeddedTableData.getValueAt(i, 4) == null ? 1 : Long.parseLong(embeddedTableData.getValueAt(i, 4).toString());
            long authorized = embeddedTableData.getValueAt(i, 5) == null ? 0 : Long.parseLong(embeddedTableData.getValueAt(i, 5).toString());
            //报表管理模块中的权限分级；
            if (moduleId == 3){
                FSConfig.getInstance().setGradeAuthority(true);
                RoleModulePrivilege modulePrivilege = new RoleModulePrivilege(18, view, authorized);
                List add = new LinkedList();
                add.add(modulePrivilege);
                updateModulePrivilege(roleId, add, new LinkedList(), isCompanyRole);
            }
            // Each row for modules 9 to 12 is removed by its own update, while the flag collects
            // across all of that role's rows. Example: a module 10 row with authorized 0 and a
            // module 11 row with authorized 1 leave the role mapped to true.
            if (needSystemMonitorRemove(moduleId)){
                if (systemMonitorOperation.get(roleId) == null){
                    systemMonitorOperation.put(roleId, false);
                }
                if (authorized == 1){
                    systemMonitorOperation.put(roleId, true);
                }
                List remove = new LinkedList();
                remove.add(new RoleModulePrivilege(roleId, moduleId, view, authorized));
                updateModulePrivilege(roleId, new LinkedList(), remove, isCompanyRole);
            }
        }
        Set<Long> set = systemMonitorOperation.keySet();
        for (Long roleId : set) {
            boolean operation = systemMonitorOperation.get(roleId);
            // After the scan, each collected role gets one privilege built from 9, 1 and 0. Its
            // authorized value is raised to 1 when any removed row was authorized.
            RoleModulePrivilege modulePrivilege = new RoleModulePrivilege(9, 1, 0);
            if (operation) {
                modulePrivilege.setAuthorized(1);
            }
            List add = new LinkedList();
            add.add(modulePrivilege);
            updateModulePrivilege(roleId, add, new LinkedList(), isCompanyRole);
        }

    }
    /**
     * Writes the add and remove lists through the table-data DAO of the chosen role kind. It then
     * reloads that role's module privileges into the cache through FSConfig's control DAO. If the
     * reload throws, the whole cache of that kind is rebuilt instead.
     */
    private void updateModulePrivilege(long roleId, List add, List remove, boolean isCompanyRole) throws Exception{
        if (isCompanyRole){
            TableDataCompanyRoleDAO.getInstance().updateModulePrivileges(roleId, add, remove);
            try{
                CompanyRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleId));
            }catch (Exception e){
                CompanyRoleCache.reinitCache();
            }

        } else {
            TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleId, add, remove);
            try{
                CustomRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(roleId));
            }catch (Exception e){
                CustomRoleCache.reInitCache();
            }

        }
    }

    /**
     * True for module ids 9 through 12. Both migration branches fold these entries into one module
     * 9 entry per role.
     */
    private boolean needSystemMonitorRemove(long moduleId){
        return (moduleId == 9 | moduleId == 10 | moduleId == 11 | moduleId == 12);
    }

    /**
     * Company roles are processed before custom roles. Either pass sets grade authority when any
     * role holds module 3.
     */
    private void hsqlGradeAuthorityCompatible() throws Exception{
        hsqlCompanyRoleModulePrivilgeCompatible();
        hsqlCustomRoleModulePrivilegeCompatible();
    }

    private void hsqlCompanyRoleModulePrivilgeCompatible() throws Exception{
        List companyRoleList = HSQLCompanyRoleDAO.getInstance().findAll();
        for (int i = 0, size = companyRoleList.size(); i < size; i++) {
            CompanyRole role = (CompanyRole) companyRoleList.get(i);
            // The loaded set is only read. Changes go straight to the DAO: the module 18 entry is
            // written during the loop, and removals wait until the whole set has been scanned.
            Set moduleSet = HSQLCompanyRoleDAO.getInstance().getModulePrivileges(role.getId());
            boolean contains = false;
            boolean monitorAuthorized = false;
            List<RoleModulePrivilege> modulePrivilegeList = new LinkedList<RoleModulePrivilege>();
            for(Iterator moduleNum = moduleSet.iterator(); moduleNum.hasNext();){
                RoleModulePrivilege modulePrivilege = (RoleModulePrivilege) moduleNum.next();
                if (modulePrivilege.getModuleid() == 3){
                    FSConfig.getInstance().setGradeAuthority(true);
                    long moduleId = 18;
                    long roleId = modulePrivilege.getRoleId();
                    // The new module 18 entry copies the role id, view and authorized values of
                    // the module 3 entry, and the module 3 entry itself is kept.
                    RoleModulePrivilege modulePrivilege_new = new RoleModulePrivilege(roleId, moduleId,
                            modulePrivilege.getView(), modulePrivilege.getAuthorized());
                    List add = new LinkedList();
                    add.add(modulePrivilege_new);
                    HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(roleId, add, new LinkedList());
                    try {
                        CompanyRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleId));
                    }catch (Exception e){
                        FRContext.getLogger().error(e.getMessage(), e);
                        CompanyRoleCache.reinitCache();
                    }
                }
                if (needSystemMonitorRemove(modulePrivilege.getModuleid())){
                    contains = true;
                    if (modulePrivilege.getAuthorized() == 1){
                        monitorAuthorized = true;
                    }
                    modulePrivilegeList.add(modulePrivilege);
                }
            }
            // A role holding any of modules 9 to 12 has all those entries removed and one module 9
            // entry added in a single update. Example: entries for 9 with authorized 0 and 12 with
            // authorized 1 become one module 9 entry with authorized 1.
            if (contains){
                RoleModulePrivilege modulePrivilege = new RoleModulePrivilege(9, 1, 0);
                if (monitorAuthorized) {
                    modulePrivilege.setAuthorized(1);
                }
                List add = new LinkedList();
                add.add(modulePrivilege);
                HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(role.getId(), add, modulePrivilegeList);
                try {
                    CompanyRoleCache.refreshModulePrivileges(role.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(role.getId()));
                }catch (Exception e){
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
            }
        }
    }

    /**
     * Applies the same steps as the company role pass to custom roles, through the custom role DAO
     * and cache. Here a failed cache reload leads straight to a rebuild without being logged.
     */
    private void hsqlCustomRoleModulePrivilegeCompatible() throws Exception{
        List customRoleList = HSQLCustomRoleDAO.getInstance().findAll();
        for (int i = 0, size = customRoleList.size(); i < size; i++) {
            CustomRole role = (CustomRole) customRoleList.get(i);
            Set moduleSet = HSQLCustomRoleDAO.getInstance().getModulePrivileges(role.getId());
            boolean contains = false;
            boolean monitorAuthorized = false;
            List<RoleModulePrivilege> modulePrivilegeList = new LinkedList<RoleModulePrivilege>();
            for(Iterator moduleNum = moduleSet.iterator(); moduleNum.hasNext();){
                RoleModulePrivilege modulePrivilege = (RoleModulePrivilege) moduleNum.next();
                if (modulePrivilege.getModuleid() == 3){
                    FSConfig.getInstance().setGradeAuthority(true);
                    long moduleId = 18;
                    long roleId = modulePrivilege.getRoleId();
                    RoleModulePrivilege modulePrivilege_new = new RoleModulePrivilege(roleId, moduleId,
                            modulePrivilege.getView(), modulePrivilege.getAuthorized());
                    List add = new LinkedList();
                    add.add(modulePrivilege_new);
                    HSQLCustomRoleDAO.getInstance().updateModulePrivileges(roleId, add, new LinkedList());
                    try {
                        CustomRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(roleId));
                    }catch (Exception e){
                        CustomRoleCache.reInitCache();
                    }
                }
                if (needSystemMonitorRemove(modulePrivilege.getModuleid())){
                    contains = true;
                    if (modulePrivilege.getAuthorized() == 1){
                        monitorAuthorized = true;
                    }
                    modulePrivilegeList.add(modulePrivilege);
                }
            }
            if (contains){
                RoleModulePrivilege modulePrivilege = new RoleModulePrivilege(9, 1, 0);
                if (monitorAuthorized) {
                    modulePrivilege.setAuthorized(1);
                }
                List add = new LinkedList();
                add.add(modulePrivilege);
                HSQLCustomRoleDAO.getInstance().updateModulePrivileges(role.getId(), add, modulePrivilegeList);
                try {
                    CustomRoleCache.refreshModulePrivileges(role.getId(), FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(role.getId()));
                }catch (Exception e){
                    CustomRoleCache.reInitCache();
                }
            }
        }

    }

    private void initTemplateAndDataConnectionPrivilegeCompatible() throws Exception{
        PrivilegeManager pm = PrivilegeManager.getInstance();
		PrivilegeFilter privilegeFilter = pm.getPrivilegeFilter();
		// Only an AuthorityControlFilter carries allocations. With any other filter nothing is
		// migrated and the filter stays as it is.
		if (privilegeFilter instanceof AuthorityControlFilter){
			Iterator iterator = ((AuthorityControlFilter)privilegeFilter).authorityAllocationIterator();
			while (iterator.hasNext()){
				Map.Entry entry = (Map.Entry) iterator.next();
				AuthorityAllocation authorityAllocation = (AuthorityAllocation)entry.getValue();
				String authority = authorityAllocation.getAuthority().getName();
				Allocation allocation = authorityAllocation.getAllocation();
				// An allocation with a blank authority name is skipped before any privilege is
				// collected for it.
				if (StringUtils.isBlank(authority)){
					continue;
				}
				// Page, write and design grants for the same path merge into one
				// RoleTemplatePrivilege, with each granted flag set to 1. Example: a path
				// allocated for view and for write yields a single entry with page 1 and write 1.
				List template = new LinkedList();
				addPagePrivilege(allocation, template);
				addWritePrivilege(allocation, template);
				addDesignPrivilege(allocation, template);
				Set dsSet = allocation.getDSPrivilege();
				// A data-connection grant on any authority turns on data-connection authority for
				// the whole config. Nothing here turns it off again.
				if (!dsSet.isEmpty()){
					FSConfig.getInstance().setDataConnectionAuthority(true);
				}
				List dataconnection = new LinkedList();
				dataconnection.addAll(dsSet);
				// Custom roles are created by makePlatFormRoleCompatible; an authority name with
				// no custom role is skipped.
				CustomRole role = CustomRoleControl.getInstance().findByCustomRoleName(authority);
				if (role == null){
					continue;
				}
				// Ids at or below -1000 are written through the table-data DAO, keyed by role
				// name, and their cache is refreshed by name. Other ids go through
				// CustomRoleControl, keyed by id, with the lists copied into sets. Both paths pass
				// empty remove collections, so grants are only added.
				if (role.getId() <= -1000){
					TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(authority, template, new LinkedList());
					TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(authority, dataconnection, new LinkedList());
					try{
						CustomRoleCache.refreshTemplatePrivileges(authority, TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(authority));
						CustomRoleCache.refreshDataConnectionPrivileges(authority, TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(authority));
					}catch (Exception e){
						CustomRoleCache.reInitCache();
					}
				} else {
					Set set = new HashSet();
					Set dsset = new HashSet();
					set.addAll(template);
					dsset.addAll(dataconnection);
					CustomRoleControl.getInstance().updateTemplatePrivileges(role.getId(), set, new HashSet());
					CustomRoleControl.getInstance().updateDataConnectionPrivileges(role.getId(), dsset, new HashSet());
				}
			}
			// After every allocation is moved, the platform's own AuthorityControlFilter replaces
			// the old filter and is registered. The privilege manager is then written back so the
			// change persists. An exception from an earlier DAO call propagates before this point
			// and leaves the old filter in place.
			pm.setPrivilegeFilter(new com.fr.fs.privilege.auth.AuthorityControlFilter());
			PrivilegeFilterRegister.registPrivilegeFilter(pm.getPrivilegeFilter());
			FRContext.getCurrentEnv().writeResource(pm);
			
		}
    }

    /**
     * Each view path loses its first character and is matched against entries already in the list.
     * A match gets its page flag set in place, and a path with no match gets a new entry that is
     * appended. An empty path throws from substring.
     */
    private void addPagePrivilege(Allocation allocation, List list){
        int viewSize = allocation.getViewCount();
        for (int j = 0; j < viewSize; j++) {
            String path = allocation.getView(j).getPath().substring(1);
            RoleTemplatePrivilege templatePrivilege = getRoleTemplatePrivilegeFromSet(list, path);
            boolean add = true;
            // A blank path marks the fresh entry returned when nothing matched, so only that entry
            // is appended to the list.
            if (!StringUtils.isBlank(templatePrivilege.getPath())){
                add = false;
            }
            templatePrivilege.setPath(path);
            templatePrivilege.setPage(1);
            if (add){
                list.add(templatePrivilege);
            }
        }
    }

    /**
     * Uses the same merge as addPagePrivilege, applied to write paths, and sets the write flag.
     */
    private void addWritePrivilege(Allocation allocation, List list){
        int writeSize = allocation.getWriteCount();
        for (int j = 0; j < writeSize; j++) {
            String path = allocation.getWrite(j).getPath().substring(1);
            RoleTemplatePrivilege templatePrivilege = getRoleTemplatePrivilegeFromSet(list, path);
            boolean add = true;
            if (!StringUtils.isBlank(templatePrivilege.getPath())){
                add = false;
            }
            templatePrivilege.setPath(path);
            templatePrivilege.setWrite(1);
            if (add){
                list.add(templatePrivilege);
            }
        }
    }

    /**
     * Uses the same merge as addPagePrivilege, applied to design paths, and sets the design flag.
     */
    private void addDesignPrivilege(Allocation allocation, List list){
        int designSize = allocation.getDesignCount();
        for (int j = 0; j < designSize; j++) {
            String path = allocation.getDesign(j).getPath().substring(1);
            RoleTemplatePrivilege templatePrivilege = getRoleTemplatePrivilegeFromSet(list, path);
            boolean add = true;
            if (!StringUtils.isBlank(templatePrivilege.getPath())){
                add = false;
            }
            templatePrivilege.setPath(path);
            templatePrivilege.setDesign(1);
            if (add){
                list.add(templatePrivilege);
            }
        }
    }

    /**
     * Searches the list in order for an exact path match. When nothing matches it returns a new
     * empty entry rather than null, and callers detect that case by its blank path.
     */
    private RoleTemplatePrivilege getRoleTemplatePrivilegeFromSet(List list, String path){
        Iterator iterator = list.iterator();
        while (iterator.hasNext()){
            RoleTemplatePrivilege templatePrivilege = (RoleTemplatePrivilege) iterator.next();
            if (ComparatorUtils.equals(templatePrivilege.getPath(), path)){
                return templatePrivilege;
            }
        }
        return new RoleTemplatePrivilege();
    }
    
    
    //把用户，普通角色合并回tableData
    private void combineTableData(DaoAuthenticationProvider authenticationProvider) throws Exception {
    	// Builds the JSON that the table-data control parses. It holds the user table name and,
    	// for each user field, a column index in that table, or -1 where this method maps no
    	// column.
    	JSONObject jo = new JSONObject();
    	String name = authenticationProvider.getUserConfig().tableDataName;
    	jo.put("dsName", name);

        TableData tableData = new NameTableData(name);
        // Column names of the user table map to zero-based indexes, so configured field names can
        // be turned into positions. Example: columns user, pwd and role give 0, 1 and 2. A
        // repeated name keeps its last index, and a field name not found yields null.
        DataModel tdm = tableData == null ? null : tableData.createDataModel(null);

        HashTable loc = new HashTable();
        for (int i = 0, col = tdm.getColumnCount(); i < col; i++) {
            loc.put(tdm.getColumnName(i), Integer.valueOf(i));
        }

        jo.put("userName", loc.get(authenticationProvider.getUserConfig().usernameField));
        jo.put("name", -1);
        jo.put("password", loc.get(authenticationProvider.getUserConfig().authenticationField));
        // A role column index is written only when roles come from the same table as users.
        if(ComparatorUtils.equals(authenticationProvider.getRoleConfig().tableDataName,
				authenticationProvider.getUserConfig().tableDataName)){        	
        	jo.put("role", loc.get(authenticationProvider.getRoleConfig().authenticationField));
        }else{        	
        	jo.put("role", -1);
        }
        jo.put("mobile", -1);
        // An email column index is taken only when the mail contacts table is this same user
        // table.
        if(ComparatorUtils.equals(authenticationProvider.getUserConfig().tableDataName,
        						ConfigManager.getInstance().getEmailManager().getContactsTableDataName
        						())){        	
        	jo.put("email", loc.get(ConfigManager.getInstance().getEmailManager().getContactsAddressCol()));
        }else{        	
        	jo.put("email", -1);
        }

        // encrypt is 1 for a class-based validator, with its class name under myencrypt. It is 2
        // for a message-digest validator and 0 for any other validator.
        if (authenticationProvider.getPasswordValidator() instanceof ClassPasswordValidator) {
            ClassPasswordValidator classPasswordValidator = (ClassPasswordValidator) authenticationProvider.getPasswordValidator();
            jo.put("encrypt", 1);
            jo.put("myencrypt", classPasswordValidator.getClassName());
        } else if (authenticationProvider.getPasswordValidator() instanceof MessageDigestPasswordValidator) {
            jo.put("encrypt", 2);
        } else {
            jo.put("encrypt", 0);
        }

        TableDataDAOControl control = TableDataDAOControl.getInstance();
        control.parseJSON(jo);
        FSConfig config = FSConfig.getInstance();
        // The parsed control replaces the configured one only when parsing left table-data sync
        // set. The authenticate type becomes default either way.
        if (control.hasSetTableDataSync()) {
            config.setControl(control);
        }
        config.setAuthenticateType("default");
    }

}
