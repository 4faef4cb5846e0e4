/*
 * Manages company roles, each tied to a department id and a post id, together with the privileges
 * attached to them. Reads go through a lazily created singleton either to DAOs reached through
 * FSConfig or to CompanyRoleCache, and several listings join each role with its department and
 * post display names into JSON. Writes follow one pattern: take the lock object for the role id,
 * pass add and delete lists to the DAO, release the lock, then re-read the stored privileges and
 * push them into the cache, rebuilding the whole cache if that refresh fails. Two special ids, the
 * unrestricted department and the unrestricted post, are looked up once and kept in fields;
 * getJRole and the listings use them to widen or filter matches.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCache;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompanyRoleControl {
    
    /**
     * Created on first use by getInstance and cleared by reset, so the next call builds a fresh
     * object whose special-id fields start over at their initial value.
     */
    private static CompanyRoleControl instance = null;
    
    public static CompanyRoleControl getInstance(){
        if(instance == null){
            instance = new CompanyRoleControl();
        }
        return instance;
    }
    
    /**
     * Supplies the lock object for a role id; every update path synchronizes on it while calling
     * the DAO and releases it in a finally block, so the release runs even when the DAO throws.
     */
    private final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator(); 
    
    /**
     * Holds the unrestricted department id once found. Negative values count lookup attempts: it
     * starts at -5 and rises by one on each failed lookup, and -1 means no further attempts are
     * made.
     */
    private long DEPARTMENT_ALL = -5;
    
    /**
     * Same counting scheme as DEPARTMENT_ALL, applied to the unrestricted post id.
     */
    private long POST_ALL = -5;
    
    /**
     * in缓存中拿部门无限制id
     * @return
     */
    public long getDepartmentAllID() {
        // Reaching -1 means every allowed lookup has failed, so the call throws at once without
        // touching the DAO.
        if(DEPARTMENT_ALL == -1){
            throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
        }
        // Any value of zero or more is a real id found earlier and is returned without locking.
        if(DEPARTMENT_ALL >= 0){
            return DEPARTMENT_ALL;
        }
    	// Locking here means concurrent first callers run the lookup one at a time; the re-check
    	// inside the block lets a caller that waited return the id another caller has just stored.
    	synchronized (FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME) {
    	    if(DEPARTMENT_ALL < -1){
                try{
                    // The unrestricted department is found by its fixed name under parent id -2.
                    Department departAll = FSConfig.getInstance().getControl().getDepartmentDAO().findByNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2L);
                    long depID = -1;
                    if(departAll != null){
                        depID = departAll.getId();
                    }
                    // A missing row, or a row with a negative id, leaves the field unchanged, so
                    // the failure branch below runs.
                    if(depID < 0){   
                        FRContext.getLogger().error("Can not find no-check-department!");
                    }
                    else{
                        DEPARTMENT_ALL = depID;
                    }
                }
                catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // Worked example: starting at -5, a failed lookup sets -4 and throws; later calls
                // retry and fail to -3, then -2, then -1. After those four attempts the early
                // check throws on every call.
                if(DEPARTMENT_ALL < 0){
                    DEPARTMENT_ALL++;
                    throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
                }
            }
            return DEPARTMENT_ALL;
        }
    }
    
    /**
     * in缓存中POST_ALL无限制id
     * @return
     */
    public long getPostAllID() {
        // Mirrors getDepartmentAllID: -1 means every lookup attempt has failed and the call throws
        // without retrying.
        if(POST_ALL == -1){
            throw new RuntimeException("[POST_ALL] inited failed!");
        }
        if(POST_ALL >= 0){
            return POST_ALL;
        }
    	synchronized (FSConstants.COMPANYROLE.POST_ALL_NAME) {

    	    // Only values below -1 reach the DAO; a value of zero or more stored by a waiting
    	    // thread's predecessor is returned as is.
    	    if(POST_ALL < -1){
                try {
                    // The unrestricted post is found by its fixed name alone, with no parent id.
                    Post post = FSConfig.getInstance().getControl().getPostDAO().findByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
                    long postID = -1;
                    if(post != null){
                        postID = post.getId();
                    }
                    if(postID < 0){   
                        FRContext.getLogger().error("Can not find no-check-post!");
                    }
                    else{
                        POST_ALL = postID;
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                // Each failure raises the counter by one, so from -5 the post lookup is tried at
                // most four times before the field rests at -1.
                if(POST_ALL < 0){
                    POST_ALL++;
                    throw new RuntimeException("[POST_ALL] inited failed!");
                }
            }
            return POST_ALL;
        }
    }
        
    /**
     * in 拿所有jrole
     * @return
     * @throws Exception
     */
    public List getAllCompanyRole() throws Exception {
        return FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
    }

    public List getAllCustomRole() throws Exception {
        return FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
    }    
    
    /**
     * Builds one display string per role for the designer, company roles first and then custom
     * roles, so array index matches position in the combined list.
     */
    public String[] getAllCompanyRole4Desinger() throws Exception{
        List allRole = getAllCompanyRole();
        
        // Appends custom roles to the list returned by the company-role DAO call.
        allRole.addAll(getAllCustomRole());
        
        int roleNum = allRole.size();
        
        String[] crole = new String[roleNum];
        for(int i = 0; i < roleNum; i++){
            Object tmpRole = allRole.get(i);
            if(tmpRole instanceof CompanyRole){
                CompanyRole companyRole = (CompanyRole)tmpRole;
                String departmentName = DepartmentControl.getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ",");
                String postName = PostControl.getInstance().getPostName(companyRole.getPostId());
                // The department show name (parts joined with commas) and the post name are joined
                // directly, with no separator between them.
                crole[i] = departmentName + postName;
            }
            else{
                crole[i] = ((CustomRole)tmpRole).getRolename();
            }
        }
        return crole;
    }  

    /**
     * Unlike getAllCompanyRoleInfo, this listing keeps roles on the unrestricted department or
     * post; it skips only roles whose department or post name cannot be resolved.
     */
    public JSONArray getAllCompanyRoleInfoWithDepAll() throws Exception{
        JSONArray jobs = new JSONArray();
        List companyRole = getAllCompanyRole();
        if(companyRole != null){
        	int num = companyRole.size();
        	for(int i = 0; i < num; i++){
        		CompanyRole tmpRole = (CompanyRole)(companyRole.get(i));

        		JSONObject fo = tmpRole.createJSONConfig();
        		String departmentName = DepartmentControl.getInstance().getDepartmentShowName(tmpRole.getDepartmentId(), ",");
        		String postName = PostControl.getInstance().getPostName(tmpRole.getPostId());
        		
                // A null name means the department or post could not be resolved, so the role is
                // left out of the result.
                if((departmentName == null) || (postName == null)){
                    continue;
                }
                
                fo.put("departmentname", departmentName);
                fo.put("postname", postName);
                jobs.put(fo);
        	}
        }
        return jobs;
    }
    /**
     * in 拿所有jrole
     * @return
     * @throws Exception
     */
    public JSONArray getAllCompanyRoleInfo() throws Exception {
        JSONArray jobs = new JSONArray();
        List companyRole = getAllCompanyRole();
        if(companyRole != null){
        	int num = companyRole.size();
        	for(int i = 0; i < num; i++){
        		CompanyRole tmpRole = (CompanyRole)(companyRole.get(i));
                // Roles on the unrestricted department or unrestricted post are left out. These
                // calls can throw if the special ids have failed to load.
                if((tmpRole.getDepartmentId() == CompanyRoleControl.getInstance().getDepartmentAllID()) 
                        || (tmpRole.getPostId() == CompanyRoleControl.getInstance().getPostAllID())){
                    continue;
                }
        		
        		JSONObject fo = tmpRole.createJSONConfig();
        		String departmentName = DepartmentControl.getInstance().getDepartmentShowName(tmpRole.getDepartmentId(), ",");
        		String postName = PostControl.getInstance().getPostName(tmpRole.getPostId());
        		
                if((departmentName == null) || (postName == null)){
                    continue;
                }
                
                fo.put("departmentname", departmentName);
                fo.put("postname", postName);
                jobs.put(fo);
        	}
        }
        return jobs;
    }
        
    /**
     * in  由岗位拿角色 此部门所属所有角色
     * @param departID
     * @param postID
     * @return
     * @throws Exception
     */
    public List<CompanyRole> getJRole(long departID, long postID) throws Exception {
        // Entered when either id is negative or equals an unrestricted id. Only the unrestricted
        // cases query the DAO, with the department id used alone; a negative id that is not an
        // unrestricted one returns null.
        if((postID < 0 || postID == this.getPostAllID()) || ((departID < 0) || (departID == this.getDepartmentAllID()))){
            if((postID == CompanyRoleControl.getInstance().getPostAllID()) || (departID == CompanyRoleControl.getInstance().getDepartmentAllID())){
                Long[] departIDs = new Long[1];
                departIDs[0] = departID;
                return FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postID, departIDs);
            }else{
                return null;
            }
        }
        // For a normal department and post, matches cover the department path plus the
        // unrestricted department, for both the given post and the unrestricted post.
        List croleList = new ArrayList();
        Long[] departIDs = DepartmentControl.getInstance().getDepartmentIDPath(departID);
        // With no path available, the array holds only the single slot that the unrestricted
        // department id fills below.
        if(departIDs == null) {
            departIDs = new Long[1];
        } else {
            // The path is copied into an array one longer, leaving the last slot free for the
            // unrestricted department id.
            Long[] dids = new Long[departIDs.length + 1];
            for(int i = 0; i < departIDs.length; i++) {
                dids[i] = departIDs[i];
            }
            departIDs = dids;
        }
        // Example: path [3, 7] becomes [3, 7, allDep], so a role on department 3, 7 or the
        // unrestricted department matches.
        departIDs[departIDs.length - 1] = new Long(this.getDepartmentAllID());
        List croleList1 = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(postID), departIDs);
        if(croleList1 != null) {
            croleList.addAll(croleList1);
        }
        // Second query with the unrestricted post over the same departments; both result lists are
        // concatenated in order without removing duplicates.
        List croleList2 = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(this.getPostAllID()), departIDs);
        if(croleList2 != null) {
            croleList.addAll(croleList2);
        }
        return croleList;
    }
    
    /**
     * Negative ids return null without a DAO call.
     */
    public CompanyRole getJRole(long id) throws Exception {
        if(id < 0){
            return null;
        }
        return FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(id);
    }
        
    /**
     * A role with an id above zero is treated as existing and is not saved again; otherwise it is
     * saved first, and a failed save returns -1 with no privileges written.
     */
    public long addCompanyRole4WithPlateName(CompanyRole role, Set privileges, String plateName) throws Exception{
    	if(role.getId() > 0 || addCompanyRole(role)){
    		if(privileges != null){
    			// Set elements must be Long, since they are copied into a Long array.
    			List pList = Arrays.asList(privileges.toArray(new Long[privileges.size()]));
    			// The null argument means nothing is deleted; the given privileges are only added
    			// under the plate name.
    			FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(role.getId(), pList, null, plateName);
                try{
	    			// The cache is refreshed from what the DAO now stores, not from the input set;
	    			// if that fails the whole cache is rebuilt.
	    			Set newPs = FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(role.getId(), plateName);
	    			CompanyRoleCache.refreshPrivilegesWithPlateName(role.getId(), newPs, plateName);
                }
                catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
    		}
    		return role.getId();
    	}
        return -1;
    }

    
    /**
     * in 添加岗位
     * @param jrole
     * @return
     * @throws Exception 
     */
    public long addCompanyRole(CompanyRole jrole, Set mprivileges,
            Set eprivileges, Set dprivileges) throws Exception {
        // Id is reset so the role is always saved as new, even if the caller passed an existing
        // id.
        jrole.setId(-1);
        if (addCompanyRole(jrole)) {
            // Each non-null set is written as additions only, then the cache for that privilege
            // kind is reloaded from the DAO. A null set leaves that kind untouched.
            if(mprivileges != null){
                List mList = Arrays.asList(mprivileges.toArray()); 
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(jrole.getId(), mList, null);
                try{
                    Set modules = FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(jrole.getId());
                    CompanyRoleCache.refreshModulePrivileges(jrole.getId(), modules);
                }
                catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
            }
                      
            if(eprivileges != null){
                // Entry privilege set elements must be EntryTypeAndID instances to fit the typed
                // array.
                List eList = Arrays.asList(eprivileges.toArray(new EntryTypeAndID[eprivileges.size()])); 
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(jrole.getId(), eList, null);
                try{
                    Set entries = FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(jrole.getId());
                    CompanyRoleCache.refreshEntryPrivileges(jrole.getId(), entries);
                }
                catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
            }
            
            if(dprivileges != null){
                // Department and role privilege elements must be Long to fit the typed array.
                List dList = Arrays.asList(dprivileges.toArray(new Long[dprivileges.size()])); 
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(jrole.getId(), dList, null);
                try{
                    Set dps = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(jrole.getId());
                    CompanyRoleCache.refreshDepAndCrolePrivileges(jrole.getId(), dps);
                }
                catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
            }            
            
            return jrole.getId();
        } else {
            return -1;
        }
    }

    /**
     * in 添加岗位
     * @param jrole
     * @return
     * @throws Exception 
     */
    public boolean addCompanyRole(CompanyRole jrole) throws Exception {
        
        if(jrole == null){
            return false;
        }
        
        jrole.setId(-1);
        FSConfig.getInstance().getControl().getCompanyRoleDAO().save(jrole);
        
        // A cache failure after a successful save still returns true, because the row is stored;
        // the cache is rebuilt from scratch instead.
        if (jrole.getId() >= 0) {
            try{
                CompanyRoleCache.cacheNew(jrole);
            }
            catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                CompanyRoleCache.reinitCache();
            }
            return true;
        }
        return false;
    }

    /**
     * in 删除岗位
     * @param id
     * @return
     * @throws Exception 
     */
    public boolean deleteCompanyRole(long id) throws Exception {
        // Negative ids are rejected before any lock or privilege lookup.
        if (id < 0)
            return false;
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        // Current entry, module, and department and role privileges are read first so they can be
        // passed as delete sets.
        List esPrivileges = CompanyRoleControl.getInstance().getAllEntryPrivileges(id);
        List mPrivileges = CompanyRoleControl.getInstance().getAllModulePrivileges(id);
        List dPrivileges = CompanyRoleCache.getAllDepAndCRolePrivileges(id, false);
        
        // Each of these calls takes and releases the id lock on its own, so privileges are removed
        // before the role row is deleted and stay removed even if the delete then returns false.
        CompanyRoleControl.getInstance().updateEntryPrivileges(id, null, new HashSet(esPrivileges));
        CompanyRoleControl.getInstance().updateModulePrivileges(id, null, new HashSet(mPrivileges));
        CompanyRoleControl.getInstance().updateDepAndCRolePrivileges(id, null, new HashSet(dPrivileges));

        boolean isDeleted = false;
        
        try{
            
            // Only the row delete runs under the lock taken above.
            synchronized (lock) {
                isDeleted = FSConfig.getInstance().getControl().getCompanyRoleDAO().deleteByID(id);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        if (isDeleted) {
            try {
                // Users holding this role are refreshed only after a successful delete; if that
                // refresh fails, the whole user cache is cleared.
                UserCache.refreshAfterDeleteCompanyRole(id);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                UserCache.removeAllCache();
            }
        }
        return isDeleted;
    }

    /**
     * in 更新部门岗位
     * @param id
     * @param departmentId
     * @param postId
     * @return
     * @throws Exception 
     */
    public boolean updateDepartmentAndPost(long id, long departmentId,
            long postId) throws Exception {
        if (id < 0)
            return false;
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        boolean isUpdated = false;
        CompanyRole jrole = null;
        
        try{
            
            synchronized (lock) {
                // Department and post are passed as objects built from their ids.
                isUpdated = FSConfig.getInstance().getControl().getCompanyRoleDAO().update(id,
                        new Department(departmentId), new Post(postId));
                // The role is re-read inside the lock so the user cache refresh sees the values
                // just written.
                if (isUpdated)
                    jrole = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(id);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }

        if (isUpdated) {
            try {
                // A failed user cache refresh falls back to clearing every cached user.
                UserCache.refreshAfterUpdateJRole(jrole);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                UserCache.removeAllCache();
            }
        }

        return isUpdated;
    }

    /**
     * in 拿所有通道权限
     * @param id
     * @return
     */    
    public List getAllEntryPrivileges(long id){
        // The true flag is passed straight to the cache; the delete path reads the same list to
        // build its delete set.
        List entryIDTypes4Client = CompanyRoleCache.getAllEntryPrivileges(id, true);
        return entryIDTypes4Client;
    }            

    /**
     * in 拿所有通道权限
     * @param id
     * @return
     */    
    public List getAllEntryPrivilegesJO(long id){

        List jos = new ArrayList();
        
        List entryPrivileges = this.getAllEntryPrivileges(id);
        
        int entryNum = entryPrivileges.size();
        for(int i = 0; i < entryNum; i++){
            EntryTypeAndID eti = (EntryTypeAndID)entryPrivileges.get(i);
            // An entry that fails to convert is logged and skipped, so the result can be shorter
            // than the privilege list.
            try {
                jos.add(eti.toJSONObject());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        
        return jos;
    }            

    public List getAllESPrivileges(long id){
        // Reads the cache with the flag set to false.
        List entryPrivileges = CompanyRoleCache.getAllESPrivileges(id, false);
        return entryPrivileges;
    }

	/**
     * in 功能模块权限
	 * @param id
	 * @return
	 */
    public List getAllModulePrivilegesJO(long id) {
        List jos = new ArrayList();
        
        List mPrivileges = this.getAllModulePrivileges(id);
        
        int mNum = mPrivileges.size();
        for(int i = 0; i < mNum; i++){
            RoleModulePrivilege rmp = (RoleModulePrivilege)mPrivileges.get(i);
            // Each module privilege is converted in list order; no per-item error handling here.
            jos.add(rmp.toJSONObject());
        }
        
        return jos;
    }
    
    public List getAllTemplatePrivilegesJO(long id) {
        List jos = new ArrayList();
        
        List mPrivileges = this.getAllTemplatePrivileges(id);
        
        int mNum = mPrivileges.size();
        for(int i = 0; i < mNum; i++){
            RoleTemplatePrivilege rmp = (RoleTemplatePrivilege)mPrivileges.get(i);
            // Same conversion as the module list, for template privileges.
            jos.add(rmp.toJSONObject());
        }
        
        return jos;
    }

    public List getAllModulePrivileges(long id) {
        return CompanyRoleCache.getAllModulePrivileges(id);
    }
    
    public List getAllDepAndCRolePrivileges(long id) {
        // Uses the false flag, as deleteCompanyRole does; getAllDepAndCRoleInfo reads the same
        // cache with true.
        return CompanyRoleCache.getAllDepAndCRolePrivileges(id, false);
    }
    
    public List getAllTemplatePrivileges(long id) {
        return CompanyRoleCache.getAllTemplatePrivileges(id);
    }    
    
    public List getAllDataConnectionPrivileges(long id) {
        return CompanyRoleCache.getAllDataConnectionPrivileges(id);
    }

    /**
     * Expands each department and role privilege into role JSON: type 1 is one company role, 2 one
     * custom role, -1 all company roles, -2 all custom roles; other types add nothing.
     */
    public JSONArray getAllDepAndCRoleInfo(long id) throws Exception {
        
        JSONArray jos = new JSONArray();
        
        List dPrivileges = CompanyRoleCache.getAllDepAndCRolePrivileges(id, true);
        
        int pNum = dPrivileges.size();
        for(int i = 0; i < pNum; i++){
            RoleDepAndCRolePrivilege dp = (RoleDepAndCRolePrivilege)dPrivileges.get(i);
            if(dp.getType() == 1){
                // The role is loaded by id; a negative id or missing row yields null here.
                CompanyRole jr = CompanyRoleControl.getInstance().getJRole(dp.getRoleid());
                JSONObject fo = jr.createJSONConfig();
                
                String departmentName = DepartmentControl.getInstance().getDepartmentShowName(jr.getDepartmentId(), ",");
                String postName = PostControl.getInstance().getPostName(jr.getPostId());
                
                // Company roles whose department or post name is unresolved are skipped, as in the
                // other listings.
                if((departmentName == null) || (postName == null)){
                    continue;
                }
                    
                fo.put("departmentname", departmentName);
                fo.put("postname", postName);
                jos.put(fo);
            }
            else if(dp.getType() == 2){
                CustomRole cRole = CustomRoleControl.getInstance().getCustomRole(dp.getRoleid());
                jos.put(cRole.createJSONConfig());
            }
            else if(dp.getType() == -1){
                // Entries are appended in privilege order without merging, so a role covered by
                // both a type 1 and a type -1 entry appears twice.
                JSONArray jArr = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
                int jlen = jArr.length();
                for(int j = 0; j < jlen; j++){
                    jos.put(jArr.get(j));
                }
            }              
            else if(dp.getType() == -2){
                JSONArray jArr = CustomRoleControl.getInstance().getAllCustomRoleInfo();
                int jlen = jArr.length();
                for(int j = 0; j < jlen; j++){
                    jos.put(jArr.get(j));
                }
            }              
        }
        
        return jos;
    }


    /**In 更新功能模块权限
     * @param id
     * @param addP
     * @param deleteP
     */
    public void updateModulePrivileges(long id, Set addP, Set deleteP) throws Exception {
        // Negative ids are ignored silently; nothing is written or refreshed.
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                // Null add or delete sets become empty lists, so the DAO always receives two
                // non-null lists.
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        // The refresh runs after the lock is released and reloads from the DAO; any failure
        // rebuilds the entire cache.
        try{
        	Set modules = FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(id);
        	CompanyRoleCache.refreshModulePrivileges(id, modules);
        }
        catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCache.reinitCache();
        }
    }
    
    /**In 更新模板权限
     * @param id
     * @param addP
     * @param deleteP
     */
    public void updateTemplatePrivileges(long id, Set addP, Set deleteP) throws Exception {
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                // Same add and delete flow as module privileges, applied to template privileges.
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateTemplatePrivileges(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            Set modules = FSConfig.getInstance().getControl().getCompanyRoleDAO().getTemplatePrivileges(id);
            CompanyRoleCache.refreshTemplatePrivileges(id, modules);
        }
        catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCache.reinitCache();
        }
    }
    
    
    /**In 更新指定板块的权限
     * @param id
     * @param addP
     * @param deleteP
     * @param plateName
     */
    public void updatePrivilegesWithPlateName(long id, Set addP, Set deleteP, String plateName) throws Exception {
    	// The id check is delegated to RoleCheckUtils here instead of the plain negative test used
    	// by the other update methods.
    	if(RoleCheckUtils.isNotNormalID(id)){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                // Privileges are scoped by plateName, and the cache refresh below uses the same
                // name.
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(id, addList, deleteList, plateName);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
        	Set modules = FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(id, plateName);
        	CompanyRoleCache.refreshPrivilegesWithPlateName(id, modules, plateName);
        }
        catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCache.reinitCache();
        }
    }
    
    /**In 更新通道权限
     * @param id
     * @param addP
     * @param deleteP
     */
    public void updateEntryPrivileges(long id, Set addP, Set deleteP) throws Exception {
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            // Unlike the module and template updates, a refresh failure here is not logged before
            // the cache is rebuilt.
            Set privileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(id);
            CompanyRoleCache.refreshEntryPrivileges(id, privileges);
        }
        catch (Exception e) {
            CompanyRoleCache.reinitCache();
        }
    }
    
    /**in 部门及岗位权限
     * @param id
     * @param addP
     * @param deleteP
     */
    public void updateDepAndCRolePrivileges(long id, Set addP, Set deleteP) throws Exception {
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                // Called with a null add set and the full current set by deleteCompanyRole to
                // clear these privileges.
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            Set privileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(id);
            CompanyRoleCache.refreshDepAndCrolePrivileges(id, privileges);
        }
        catch (Exception e) {
            CompanyRoleCache.reinitCache();
        }
    }    

    /**in 数据连接权限
     * @param id
     * @param addP
     * @param deleteP
     */
    public void updateDataConnectionPrivileges(long id, Set addP, Set deleteP) throws Exception {
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                // Same lock, write and refresh pattern, for data connection privileges.
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDataConnectionPrivileges(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
            Set privileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getDataConnectionPrivileges(id);
            CompanyRoleCache.refreshDataConnectionPrivileges(id, privileges);
        }
        catch (Exception e) {
            CompanyRoleCache.reinitCache();
        }
    }
    
    public void updateESPrivileges(long id, Set addP, Set deleteP) throws Exception {
        if(id < 0){
            return;
        }
        
        Object lock = this.jroleDaoIDLockCreator.getIDLock(id);
        
        try{
            synchronized (lock) {
                List addList = new ArrayList();
                if(addP != null){
                    addList.addAll(addP); 
                }
                List deleteList = new ArrayList();
                if(deleteP != null){
                    deleteList.addAll(deleteP);
                }
                // Same lock, write and refresh pattern, for ES privileges.
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateESPrivileges(id, addList, deleteList);
            }
            
        }finally {
            this.jroleDaoIDLockCreator.releaseIDLock();
        }
        
        try{
        	Set privileges = FSConfig.getInstance().getControl().getCompanyRoleDAO().getESPrivileges(id);
            CompanyRoleCache.refreshESPrivileges(id, privileges);
        }
        catch (Exception e) {
            CompanyRoleCache.reinitCache();
        }
    }    

    /**in 角色下的所有用户
     * @param jroleID
     * @return
     */
    public Set getUsersID(long jroleID) throws Exception {
        // Returns null when the id is negative or no role is stored; otherwise it returns the
        // users matching both the role's department and post.
        CompanyRole rolei = this.getJRole(jroleID);
        if (rolei == null) {
            return null;
        }
        Set users = UserControl.getInstance().getDepartPostUsers(rolei.getDepartmentId(), rolei.getPostId());
        return users;
    }
    
    /** in 拿用户所有岗位
     * @param userID
     * @return
     */    
    public Set<CompanyRole> getCompanyRoleSet(long userID) throws Exception {
        // Checks every stored role in turn, doing one role lookup and one user query per role, so
        // cost grows with the number of roles.
        Set<CompanyRole> jset = new HashSet<CompanyRole>();
        List roleList = this.getAllCompanyRole();
        int num = roleList.size();
        for (int i = 0; i < num; i++) {
            CompanyRole role = (CompanyRole)roleList.get(i);
            // The user id is boxed to Long so it compares by value against the Long ids in the
            // set.
            if (this.getUsersID(role.getId()).contains(new Long(userID))) {
                jset.add(role);
            }
        }
        return jset;
    }
    
    public void reset(){
        // Only the static reference is cleared; the next getInstance call creates a new object
        // whose special ids are looked up again.
        instance = null;
    }
}
