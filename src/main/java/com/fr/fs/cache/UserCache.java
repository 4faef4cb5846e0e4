/*
 * Keeps a process-wide, in-memory cache of each user's record, jobs (department and post pairs),
 * company roles and custom role IDs, plus a separate per-user list of history entries. Lookup
 * methods first call cache(userID), which builds a UserCacheInfo from the user DAO and role
 * controls under a per-ID lock and stores it in userMap. The privilege getters then merge results
 * from both role sets, and the getters that return sets drop cached roles that CustomRoleCache or
 * CompanyRoleCache no longer hold. The refreshAfter* methods and the cacheJob/cacheSRole family
 * patch entries already in the cache when organisation data changes, each under that entry's own
 * monitor. The noRoleUsers set marks cached users whose two role sets were both empty when
 * checked.
 */
package com.fr.fs.cache;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.general.ComparatorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserCache {
	
	/**
	 * Hands out the lock object that cache and removeCache synchronise on for a given user ID, so
	 * building and removing one user's entry never run at the same time; each getIDLock is paired
	 * with releaseIDLock in a finally block.
	 */
	private static final IDLockCreator USERIDLOCKCREATOR = new IDLockCreator();
	  
	/**
	 * Maps a Long user ID to an ArrayList of IDText history entries; it is separate from userMap,
	 * so removeAllCache leaves it intact while removeCache clears one user's list.
	 */
	private static Map historyMap = new Hashtable();

	/**
	 * Holds one UserCacheInfo per cached user, keyed by Long ID; bulk clears and the snapshot in
	 * getAllCacheList lock on this map, while changes to a single entry lock on the UserCacheInfo
	 * itself.
	 */
	private static UserCacheMap userMap = new UserCacheMap(128);

	/**
	 * IDs of cached users whose company and custom role sets were both empty when last checked;
	 * every method that changes or iterates it locks on the set.
	 */
	private static final HashSet<Long> noRoleUsers = new HashSet<Long>();

	/**
	 * Stays null until setDuplicatedUsers is called, and the list reference is kept as given.
	 */
	private static List duplicatedUsers;

	
	/**
	 * 用于各模块中记录URL历史
	 * @param userID 用户ID
	 * @param obj 记录数据,不可为null
	 * 此方法为了存储URL历史
	 */
	public static void addToHistory(long userID, IDText obj){
		// The Long wrapper is the key type that the lookups in the other history methods use as
		// well.
		Long uid = new Long(userID);
		List v = (ArrayList)historyMap.get(uid);
		// The first entry for a user creates that user's list and registers it, so later calls add
		// to the same list.
		if(v == null){
			v = new ArrayList();
			historyMap.put(uid, v);
		}
		// The duplicate check uses IDText.equals, which compares only the id, so a second entry
		// with the same id but different text is dropped and the first one stays.
		if(!v.contains(obj)){
			v.add(obj);			
		}
	}
	
	public static int getHistoryCount(long userID){
		List v = (List)historyMap.get(new Long(userID));
		return v == null ? 0 : v.size();
	}
	
	public static IDText getHistory(long userID, int index){
		List v = (List)historyMap.get(new Long(userID));
		// When no list exists the count is 0, so the upper bound becomes -1 and every index
		// returns null; with 3 entries, index 3 fails 3 > 2 and also returns null.
		if(index < 0 || index > getHistoryCount(userID) - 1) return null;
		return (IDText)v.get(index);
	}
	
	public static void removeHistory(long userID, IDText obj){
		// IDText.equals decides which entry is removed, so any object with the same id removes the
		// stored one.
		List v = (List)historyMap.get(new Long(userID));
		if(v != null){
			v.remove(obj);
		}
	}
	
	/**
	 * 检查History中是否包含
	 * @param userID 用户ID
	 * @param obj 记录数据,不可为null
	 * @return 是否包含
	 */
	public static boolean checkHistory(long userID, IDText obj){
		List v = (List)historyMap.get(new Long(userID));
		if(v == null) return false;
		return v.contains(obj);
		
	}

	/**
	 * 获取当前用户信息,如果没有缓存就缓存起来.
	 * @param userID 用户ID
	 * @throws Exception
	 */
	public static void cache(long userID) throws Exception {
		// Negative IDs are never cached, except the super manager's ID, which takes its own branch
		// in createUserCacheInfo.
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return;
		}
		Object lock = USERIDLOCKCREATOR.getIDLock(userID);
		try{
			// containsKey is checked again inside the per-ID lock, so two threads asking for the
			// same user build that user's entry only once.
			synchronized(lock){
				if (userMap.containsKey(userID) ){
		            return;
		        }
				UserCacheInfo cacheInfo = createUserCacheInfo(userID);
				// A user loaded with no company role and no custom role is marked as having no
				// role before the entry is stored.
				if(cacheInfo != null && cacheInfo.companyRoleSet.size() == 0 && cacheInfo.customRoleSet.size() == 0){
					addNoRoleUser(userID);
				}
				// A null result from createUserCacheInfo (user not found) stores nothing, so the
				// next call tries the DAO again.
				if(cacheInfo != null) {
					userMap.put(userID, cacheInfo);
				}
			}
		} finally{
			// Runs even when loading throws, so the lock taken above is always given back.
			USERIDLOCKCREATOR.releaseIDLock();
		}
	}
	
	/**
	 * 缓存某个job.
	 * @param userID
	 * @param departmentID
	 * @param postID
	 * @throws Exception
	 */
	public static void cacheJob(long userID, long departmentID, long postID) throws Exception {
		// Zero is accepted for every ID; any negative user, department or post ID turns the call
		// into a no-op.
		if(!isValidate(userID, departmentID, postID)){
			return;
		}
		// Only users already in the cache are updated; for others nothing happens, and the job is
		// loaded from the DAO on their next cache call.
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Job job = new Job(departmentID, postID);
				// Roles are fetched only when the set reports the job as new, so repeating the
				// same job does not query CompanyRoleControl again.
				if(cacheInfo.jobSet.add(job)){
					List list = CompanyRoleControl.getInstance().getJRole(departmentID, postID);
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							CompanyRole jRole = (CompanyRole)list.get(i);
							cacheInfo.companyRoleSet.add(jRole);
						}
					}
				}				
			}
		}
	}

	/**
	 * Rebuilds jobs and company roles for one cached user from the DAO while leaving custom roles
	 * and the no-role mark as they are; users not in the cache are skipped.
	 */
	public static void refreshCacheJob(long userID) throws Exception {
		if(userID < 0){
			return;
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				// Both sets are cleared before reloading, so jobs and roles the user lost in
				// storage do not remain.
				cacheInfo.jobSet.clear();
				cacheInfo.companyRoleSet.clear();
				List allList = CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID());
				// Only the first role returned for the all-department/all-post pair is added, the
				// same as in createUserCacheInfo.
				if(!allList.isEmpty()){
					cacheInfo.companyRoleSet.add(allList.get(0));
				}
				Set jobSet = FSConfig.getInstance().getControl().getUserDAO().getJobSet(userID);
				Iterator it = jobSet.iterator();
				while (it.hasNext()) {
					RelationObject job = (RelationObject)it.next();
					// Each relation object carries the post ID and the department ID as Long
					// values keyed by entity class; the same unpacking appears in
					// createUserCacheInfo.
					long postID = ((Long)job.getValue(Post.class)).longValue();
					long departmentID = ((Long)job.getValue(Department.class)).longValue();
					cacheInfo.jobSet.add(new Job(departmentID, postID));
					List list = CompanyRoleControl.getInstance().getJRole(departmentID, postID);
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							CompanyRole jRole = (CompanyRole)list.get(i);
							cacheInfo.companyRoleSet.add(jRole);
						}
					}
				}
			}
		}
	}

	/**
	 * 用户分配了一个自定义职务,刷新缓存
	 * @param userID 用户ID
	 * @param role 新增的自定义职务
	 */
	public static void cacheSRole(long userID, CustomRole role) {
		// A null role is ignored; for a user not yet cached the role is picked up from the DAO
		// when cache builds the entry.
		if(role == null){
			return;
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				// customRoleSet holds Long role IDs, not CustomRole objects, so the ID is wrapped
				// before it is added.
				cacheInfo.customRoleSet.add(new Long(role.getId()));
			}
		}
	}
	
	/**
	 * 给这些用户在缓存里加入此角色, 
	 * @param userIDs 用户ID数组
	 * @param roleID 新增的自定义职务
	 */
	public static void refreshAfterAddSRole(long[] userIDs, long roleID){
		// Each long is autoboxed to Long for both the map lookup and the set add, which match the
		// key and element types used elsewhere.
		for(int i = 0, size = userIDs.length; i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(userIDs[i]);
			if(cacheInfo != null){
				synchronized (cacheInfo) {
					cacheInfo.customRoleSet.add(roleID);
				}
			}
		}
	}
	
	/**
	 * 从缓存的自定义职务中去除此角色
	 * @param userIDs 用户ID数组
	 * @param roleID 删除的自定义职务
	 */
	public static void refreshAfterDelSRoleUser(long[] userIDs, long roleID){
		// Users absent from the cache are skipped; their role set is read fresh from the DAO when
		// they are next cached.
		for(int i = 0, size = userIDs.length; i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(userIDs[i]);
			if(cacheInfo != null){
				synchronized (cacheInfo) {
					cacheInfo.customRoleSet.remove(roleID);
				}
			}
		}
	}

	/**
	 * 从缓存中去除这个自定义职务
	 * @param userID 用户ID
	 * @param role 删除的自定义职务
	 */
	public static void removeCacheSRole(long userID, CustomRole role) {
		// Besides null, a role whose ID is -999 is left in the set and the call returns early.
		if (role == null || role.getId() == -999L) {
            return;
        }
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				cacheInfo.customRoleSet.remove(new Long(role.getId()));
			}
		}
	}
	
	public static void addNoRoleUser(long userID) {
		synchronized(noRoleUsers) {
			noRoleUsers.add(userID);
		}
	}

	public static void removeNoRoleUser(long userID) {
		synchronized(noRoleUsers) {
			// Removing an ID that is not in the set is a no-op, so calling this for users never
			// marked is harmless.
			if(noRoleUsers.contains(userID)) {
				noRoleUsers.remove(userID);
			}
		}
	}

	public static boolean isUserNoRole(long userID) throws Exception {
		// Reads the set without taking its monitor, unlike the add and remove methods above.
		return noRoleUsers.contains(userID);
	}
		
	public static void checkAndAddNoRoleUser(long userID) throws Exception {
		// The user must already be cached, because the entry is dereferenced without a null check.
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(userID);
		if(cacheInfo.companyRoleSet.size() == 0 && cacheInfo.customRoleSet.size() == 0){
			addNoRoleUser(userID);
		}
	}
	
	/**
	 * 没有职务职务的用户
	 * @return
	 * @throws Exception
	 */
	public static Set<User> getNoRoleUsers() throws Exception{
		Set<User> users = new HashSet<User>();
		synchronized(noRoleUsers){
			for (Long noRoleUserID : noRoleUsers) {
				// Each marked ID is expected to have a cache entry here; the super manager's entry
				// has no User object, so the null check leaves it out.
				UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(noRoleUserID);
				User cachedUser = cacheInfo.getUser();
				if (cachedUser != null) {
					users.add(cachedUser);
				}
			}
		}
		return users;
	}
	
	private static UserCacheInfo createUserCacheInfo(long userID) throws Exception {
		// The super manager is never loaded from the DAO: the entry holds only the super custom
		// role ID, with no User object, jobs or company roles.
		if(userID == UserControl.getInstance().getSuperManagerID()){
			UserCacheInfo userCacheInfo = new UserCacheInfo();
			userCacheInfo.customRoleSet.add(new Long(CustomRoleControl.getInstance().getSuperCustomRoleID()));
			return userCacheInfo;
		}
		User user = FSConfig.getInstance().getControl().getUserDAO().findByID(userID);
		if(user != null){
			UserCacheInfo userCacheInfo = new UserCacheInfo();
			userCacheInfo.setUser(user);
			// caded user customRole
			Set set = FSConfig.getInstance().getControl().getUserDAO().getSRoleSet(user.getId());
			Iterator it = set.iterator();
			while (it.hasNext()) {
				RelationObject cRole = (RelationObject)it.next();
				// The custom role value from the relation object is stored as-is, and later
				// readers cast these elements to Long.
				userCacheInfo.customRoleSet.add(cRole.getValue(CustomRole.class));
			}
			// all_department exe_post 
			List list = CompanyRoleControl.getInstance().getJRole(CompanyRoleControl.getInstance().getDepartmentAllID(), CompanyRoleControl.getInstance().getPostAllID()); 
			// Every loaded user gets the first role defined for the all-department/all-post pair,
			// in addition to the roles from their own jobs.
			if(!list.isEmpty()){
				userCacheInfo.companyRoleSet.add(list.get(0));
			}
			
			// caded user companyRole
			Set jobSet = FSConfig.getInstance().getControl().getUserDAO().getJobSet(user.getId());
			Iterator jit = jobSet.iterator();
			while (jit.hasNext()) {
				RelationObject job = (RelationObject)jit.next();
				long postID = ((Long)job.getValue(Post.class)).longValue();
				long departmentID = ((Long)job.getValue(Department.class)).longValue();
				userCacheInfo.jobSet.add(new Job(departmentID, postID));
				// The list variable is reused for each job's roles; a null list adds nothing for
				// that job.
				list = CompanyRoleControl.getInstance().getJRole(departmentID, postID);
				if(list != null){
					for(int i = 0, size = list.size(); i < size; i++){
						CompanyRole jRole = (CompanyRole)list.get(i);
						userCacheInfo.companyRoleSet.add(jRole);
					}
				}
			}
			return userCacheInfo;
		}
		// Returned when the DAO finds no user, and cache then leaves the map untouched.
		return null;
	}

	/**
	 * 从缓存里面删除用户,关于角色权限等东西都清空,但是历史记录不清空.
	 * 基本整个缓存都要清掉,所以把关于没有角色的用户缓存也清空了.
	 */
	public static void removeAllCache(){
		// The two locks are taken one after the other, not together, so another thread can see an
		// empty userMap while noRoleUsers is still filled.
		synchronized (userMap) {
			userMap.clear();
		}
		
		synchronized (noRoleUsers) {
			noRoleUsers.clear();
		}
		
	}

	/**
	 * 从缓存中删除某个用户,包括其历史记录和无角色标记.
	 * @param userID
	 */
	public static void removeCache(long userID){
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return;
		}
		
		Object lock = USERIDLOCKCREATOR.getIDLock(userID);
		try {
			// All three stores are cleared under the same per-ID lock that cache uses, so a build
			// already running for this user finishes before the entry is removed.
			synchronized(lock) {
				historyMap.remove(Long.valueOf(userID));
				userMap.remove(new Long(userID));
				removeNoRoleUser(userID);
			}
		} finally {
			USERIDLOCKCREATOR.releaseIDLock();
		}
	}
	
	public static User getUserById(long userID) throws Exception {
		try {
			// A caching failure is only logged; the lookup still runs and returns null if no entry
			// was stored.
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}

		UserCacheInfo cacheInfo = (UserCacheInfo) userMap.get(userID);
		if (cacheInfo != null) {
			synchronized (cacheInfo) {
				// Returns null for the super manager too, since that entry is built without a
				// User.
				return cacheInfo.getUser();
			}
		}

		return null;

	}
   
	/**
	 * 获取自定义角色. 已不存在的角色会从本人的缓存中清除.
	 * @param userID
	 * @return 用户是否有自定义职务,有则存到Set中去.
	 * @throws Exception
	 */
	public static Set getSRoles(long userID) throws Exception{
		// Returns null for invalid IDs and for users with no cache entry, but an empty set for a
		// cached user who has no roles.
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return null;
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					// Roles that CustomRoleCache no longer holds are dropped from the user's
					// cached set; the super custom role is exempt from this check.
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// The role is still looked up after it is dropped, and is added to the result
					// only when the lookup returns an object.
					CustomRole role = CustomRoleControl.getInstance().getCustomRole(roleID);
					if(role != null){
						retSet.add(role);
					}
				}
				return retSet;
			}
		}
		return null;
	}
	
	/**
	 * 返回用户缓存中的公司职务ID.
	 * @param userID
	 * @return 公司职务的ID集合
	 */
	public static Set<Long> getAllCompanyRoleIDs(long userID){
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return new HashSet<Long>();
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set<Long> retIdSet = new HashSet<Long>();
				Iterator it = cacheInfo.companyRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)it.next();
					// Company roles missing from CompanyRoleCache are removed from the user's
					// entry, but their ID is still added to the result on this pass.
					if(!CompanyRoleCache.containCache(role.getId())){
						it.remove();
					}
					retIdSet.add(role.getId());  
				}
				return retIdSet;
			}
		}
		return new HashSet<Long>();
	}   
	
	/**
	 * 这个和上一个方法基本是一样的，只不过这里返回的是职务的名字的集合。
	 * @param userID
	 * @return 公司职务的名字集合
	 */
	public static Set getAllCompanyRoleNames(long userID){
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return new HashSet();
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retNameSet = new HashSet();
				Iterator it = cacheInfo.companyRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)it.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						it.remove();
					}
					retNameSet.add(role.toString());  
				}
				return retNameSet;
			}
		}
		return new HashSet();
	} 
	
	/**
	 * 返回用户缓存中的自定义职务ID.
	 * @param userID
	 * @return 自定义职务集合
	 */
	public static Set getAllCustomRoleIDs(long userID){
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return new HashSet();
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retIDSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// A new Long is added, so the returned set shares no element objects with the
					// cached set.
					retIDSet.add(new Long(roleID.longValue()));
				}
				return retIDSet;
			}
		}
		return new HashSet();
	}
	
	
	/**
	 * 由调用者保证plate模块id和plateName的对应性.
	 * 公司和自己定义的权限.
	 * @param userID
	 * @param plateName
	 * @return
	 */
	public static Set getAllPlatePrivileges(long userID, String plateName){
		if(userID < 0 && userID != UserControl.getInstance().getSuperManagerID()){
			return null; 
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// The custom role ID and plateName are passed together to CustomRoleControl,
					// which is why the caller must keep the module ID and plate name in step.
					List list = CustomRoleControl.getInstance().getAllPlatePrivileges(roleID, plateName);  
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					List list = CompanyRoleCache.getAllPrivilegesWithPlateName(role.getId(), plateName); 
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				return retSet;
			}
		}
		return null;
	}
	
	/**
	 * 做一个id合法性检查,并尝试缓存该用户.
	 * @param userID
	 * @return 是否合法.
	 */
	private static boolean examineId(long userID) {
		// Unlike the other entry points, a failure inside cache makes this return false, so the
		// privilege getters that use it return null and do not read a stale entry.
		if (userID < 0 && userID != UserControl.getInstance().getSuperManagerID()) {
			return false;
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
			return false;
		}
		return true;
	}
	    
	/**
	 * 获取用户的全部权限，包括自定义职务和公司的职务，其中有不合法的ID会被删除
	 * @param userID
	 * @return 权限集合
	 * @throws Exception
	 */
	public static Set getAllEntryPrivileges(long userID) throws Exception{
		// 检查用户和角色的合法性，超级管理员除外。
		if(!examineId(userID)) return null;
		
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				// Only a placeholder; each loop pass replaces list with the current role's
				// privileges.
				List list = new ArrayList();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					
					// Custom role IDs at or below -1000 are read by role name through
					// TableDataCustomRoleDAO, and all other IDs go through CustomRoleControl.
					if (roleID <= -1000) {
						// Needs getCustomRole to return a role for this ID; otherwise getRolename
						// throws and the whole call fails.
						String customRole = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
						list = new ArrayList();
						Iterator iterator = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(customRole).iterator();
						while (iterator.hasNext()) {
							CustomRoleEntryPrivilege obj = (CustomRoleEntryPrivilege) iterator.next();
							// Each stored privilege is converted to an EntryTypeAndID holding its
							// type, entry ID and view, authorized and edit flags, so both branches
							// add values of the same kind to retSet.
							list.add(EntryTypeAndID.getInstance(obj.getType(),obj.getEntryid(),
									obj.getView(),obj.getAuthorized(),obj.getEdit()));
						}
					} else {
						list = CustomRoleControl.getInstance().
								getAllEntryPrivileges4Obj(roleID);
					}
					
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					// The second argument is passed as true to CompanyRoleCache; how the flag is
					// used is decided there.
					List entryList = CompanyRoleCache.getAllEntryPrivileges(role.getId(), true);
					if(entryList != null){
						for(int i = 0, size = entryList.size(); i < size; i++){
							retSet.add(entryList.get(i));
						}
					}
				}
				return retSet;
			}
		}
		return null;
	}
	
	/**
	 * 获取用户的全部权限，包括自定义职务和公司的职务，其中有不合法的ID会被删除
	 * @param userID
	 * @return 权限集合
	 * @throws Exception
	 */
	public static Set getAllTemplatePrivileges(long userID) throws Exception{
		// 检查用户和角色的合法性，超级管理员除外。
		if(!examineId(userID)) return null;
		
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(userID);
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				List list = new ArrayList();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// Uses the same split at -1000 as getAllEntryPrivileges, but here the DAO
					// result is copied into a new list with no conversion.
					if (roleID <= -1000) {
						String customRole = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
						list = new ArrayList(TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(customRole));
					} else {
						list = CustomRoleControl.getInstance().getAllTemplatePrivileges(roleID);
					}
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					List templateList = CompanyRoleCache.getAllTemplatePrivileges(role.getId());
					if(templateList != null){
						for(int i = 0, size = templateList.size(); i < size; i++){
							retSet.add(templateList.get(i));
						}
					}
				}				
				return retSet;
			}
		}
		return null;
	}
	
	/**
	 * 获取用户的全部权限，包括自定义职务和公司的职务，其中有不合法的ID会被删除
	 * @param userID
	 * @return 权限集合
	 * @throws Exception
	 */
	public static Set getAllDepAndCRolePrivileges(long userID) throws Exception{
		// 检查用户和角色的合法性，超级管理员除外。
		if(!examineId(userID)) return null;
		
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					List list = null;
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// No -1000 split here: every custom role ID, including ones just dropped from
					// the cache, is passed to CustomRoleControl.
					list = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(roleID, true); 
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					List templateList = CompanyRoleCache.getAllDepAndCRolePrivileges(role.getId(), true);
					if(templateList != null){
						for(int i = 0, size = templateList.size(); i < size; i++){
							retSet.add(templateList.get(i));
						}
					}
				}				
				return retSet;
			}
		}		
		return null;
	}
	
	/**
	 * 获取用户的全部权限，包括自定义职务和公司的职务，其中有不合法的ID会被删除
	 * @param userID
	 * @return 权限集合
	 * @throws Exception
	 */
	public static Set getAllDataConnectionPrivileges(long userID) throws Exception{
		// 检查用户和角色的合法性，超级管理员除外。
		if(!examineId(userID)) return null;
		
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				List list = new ArrayList();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// Same split as the other privilege getters: IDs at or below -1000 read data
					// connection privileges by role name from TableDataCustomRoleDAO.
					if (roleID <= -1000) {
						String customRole = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
						list = new ArrayList(TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(customRole));
					} else {
						list = CustomRoleControl.getInstance().getAllDataConnectionPrivileges(roleID); 
					}
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					List templateList = CompanyRoleCache.getAllDataConnectionPrivileges(role.getId());
					if(templateList != null){
						for(int i = 0, size = templateList.size(); i < size; i++){
							retSet.add(templateList.get(i));
						}
					}
				}				
				return retSet;
			}
		}		
		return null;
	}
	
	/**
	 * 获取用户的全部权限，包括自定义职务和公司的职务，其中有不合法的ID会被删除
	 * @param userID
	 * @return 权限集合
	 * @throws Exception
	 */
	public static Set getAllModulePrivileges(long userID) throws Exception{
		// 检查用户和角色的合法性，超级管理员除外。
		if(!examineId(userID)) return null;
		
		UserCacheInfo cacheInfo = (UserCacheInfo)userMap.get(new Long(userID));
		if(cacheInfo != null){
			synchronized (cacheInfo) {
				Set retSet = new HashSet();
				Iterator it = cacheInfo.customRoleSet.iterator();
				List list = new ArrayList();
				while (it.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					Long roleID = (Long)it.next();
					if(roleID.longValue() != CustomRoleControl.getInstance().getSuperCustomRoleID() && !CustomRoleCache.containCache(roleID)){
						it.remove();
					}
					// Table-data roles return their module privileges by role name; other IDs ask
					// CustomRoleControl.
					if (roleID <= -1000) {
						String customRole = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
						list = new ArrayList(TableDataCustomRoleDAO.getInstance().getModulePrivileges(customRole));
					} else {
						list = CustomRoleControl.getInstance().getAllModulePrivileges(roleID); 
					}
					if(list != null){
						for(int i = 0, size = list.size(); i < size; i++){
							retSet.add(list.get(i));
						}
					}
				}
				Iterator ite = cacheInfo.companyRoleSet.iterator();
				while (ite.hasNext()) {
					// 如果数据库层面将一个已经赋给用户的角色删除了，那么在这里就需要把去掉。
					CompanyRole role = (CompanyRole)ite.next();
					if(!CompanyRoleCache.containCache(role.getId())){
						ite.remove();
					}
					List templateList = CompanyRoleCache.getAllModulePrivileges(role.getId());
					if(templateList != null){
						for(int i = 0, size = templateList.size(); i < size; i++){
							retSet.add(templateList.get(i));
						}
					}
				}				
				return retSet;
			}
		}		
		return null;
	}
	
	/**
	 * 自定义职务,公司职务,有那一方有则返回true.
	 * @param userID
	 * @param moduleID
	 * @return
	 */
	public static boolean containModulePrivilege(long userID, long moduleID){
		// The super manager always passes, even before the ID and module checks and without being
		// cached.
		if (userID == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}
		// Any other negative user ID or negative module ID is denied without touching the cache.
		if (userID < 0 || moduleID < 0) {
			return false;
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo) userMap.get(new Long(userID));

		if (cacheInfo != null) {
			synchronized (cacheInfo) {
				// Stops at the first custom role that grants the module; this check does not
				// remove stale roles from the cached sets.
				for (Long roleID : (Set<Long>) cacheInfo.customRoleSet) {
					if (roleID <= -1000) {
						try {
							String customRole = CustomRoleControl.getInstance().getCustomRole(roleID).getRolename();
							Iterator iterator = TableDataCustomRoleDAO.getInstance().getModulePrivileges(customRole).iterator();
							while (iterator.hasNext()) {
								CustomRoleModulePrivilege obj = (CustomRoleModulePrivilege) iterator.next();
								// For a table-data role the grant is found by scanning its module
								// privileges for a matching module ID.
								if (obj.getModuleid() == moduleID) {
									return true;
								}
							}
						} catch (Exception e) {
							// 读取失败的角色跳过
						}
					}else if (CustomRoleControl.getInstance().
							containModulePrivilege(roleID, moduleID)){
						return true;
					}
				}
				Iterator it = cacheInfo.companyRoleSet.iterator();
				while (it.hasNext()) {
					CompanyRole role = (CompanyRole) it.next();
					if (CompanyRoleCache.containModulePrivilege(role.getId(), moduleID)) {
                        return true;
                    }
				}
				
				return false;
			}
		}
		// Reached when no entry could be cached, for example when the user does not exist or
		// loading failed, so callers get an exception, not false.
		throw new RuntimeException("No user exist!");
	}
	
	/**
	 * 自定义职务,公司职务,有那一方有则返回true.
	 * @param userID
	 * @param moduleID
	 * @param pluginID
	 * @return
	 */
	public static boolean containPlatePrivilege(long userID, long moduleID, String pluginID) {
		if (userID == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}
		if (userID < 0 || moduleID < 0) {
			return false;
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo) userMap.get(new Long(userID));
		if (cacheInfo != null) {
			synchronized (cacheInfo) {
				// Every custom role ID, whatever its value, is checked through CustomRoleControl
				// here, with no table-data path.
				Iterator it = cacheInfo.customRoleSet.iterator();
				while (it.hasNext()) {
					Long roleID = (Long) it.next();
					if (CustomRoleControl.getInstance()
							.containPlatePrivilege(roleID, moduleID, pluginID)) {
                        return true;
                    }
				}
				Iterator iter = cacheInfo.companyRoleSet.iterator();
				while (iter.hasNext()) {
					CompanyRole role = (CompanyRole) iter.next();
					if (CompanyRoleCache.containPlatePrivilege(role.getId(), moduleID,
							pluginID)) {
                        return true;
                    }
				}
				return false;
			}
		}
		throw new RuntimeException("No user exist!");
	}

	/**
	 * 自定义职务,公司职务,有那一方有则返回true.
	 * @param userID
	 * @param entryType
	 * @param entryID
	 * @return
	 */
	public static boolean containEntryPrivilege(long userID, int entryType, long entryID) {
		if (userID == UserControl.getInstance().getSuperManagerID()) {
			return true;
		}
		// An entry ID of -1 is allowed through, and only values below -1 are denied.
		if (userID < 0 || entryID < -1){
			return false;
		}
		try {
			cache(userID);
		} catch (Exception e) {
			FRContext.getLogger().error("User Cached Failed : " + e.getMessage(), e);
		}
		UserCacheInfo cacheInfo = (UserCacheInfo) userMap.get(new Long(userID));
		if (cacheInfo != null) {
			synchronized (cacheInfo) {
				// Runs while holding the entry's monitor, so the role sets cannot change during
				// the scan.
				return containPrivilegeInCache(cacheInfo, entryType, entryID);
			}
		}
		throw new RuntimeException("No user exist!");
	}
	
	private static boolean containPrivilegeInCache(UserCacheInfo cacheInfo, int entryType, long entryID) {
		// Custom roles are checked before company roles, and the first grant found ends the
		// search.
		for(Long customRoleId : (Set<Long>) cacheInfo.customRoleSet) {
			if (CustomRoleControl.getInstance().containEntryPrivilege(customRoleId, entryType, entryID)) {
                return true;
            }
		}
		for (CompanyRole cRole : (Set<CompanyRole>) cacheInfo.companyRoleSet){
			if (CompanyRoleCache.containEntryPrivilege(cRole.getId(), entryType, entryID)) {
                return true;
            }
		}
		return false;
	}

	/**
	 * 缓存所属直接部门下的所有人员的job(根据部门的id)，以及所有角色。删除
	 * @param departmentID
	 */
	public static void refreshAfterDelDepartment(long departmentID) {
		// Works on a snapshot of the entries, so each entry is locked on its own without holding
		// the userMap lock.
		List list = getAllCacheList();
		for(int i = 0, size = list.size(); i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)list.get(i);			
			if (cacheInfo != null){
				synchronized (cacheInfo) {
					Iterator it = cacheInfo.jobSet.iterator();
					while (it.hasNext()) {
						Job job = (Job) it.next();
						// Every job in the deleted department is dropped, whatever its post.
						if (job.getDepartmentid() == departmentID) {
                            it.remove();
                        }
					}
					Set companyRoleSet = cacheInfo.companyRoleSet;
					Iterator cit = companyRoleSet.iterator();
					while (cit.hasNext()){
						CompanyRole role = (CompanyRole)cit.next();
						// Company roles tied to the deleted department are removed too; roles from
						// other departments stay even when the user has no job left that matches
						// them.
						if (role.getDepartmentId() == departmentID){
							cit.remove();
						}
					}
				}
			}
		}
	}
	
	/**
	 * 缓存所属直接岗位下的所有人员的job(根据岗位的id)，以及所有职务。删除
	 * @param postID
	 */
	public static void refreshAfterDelPost(long postID) {
		List list = getAllCacheList();
		for(int i = 0, size = list.size(); i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)list.get(i);
			if (cacheInfo != null){
				synchronized (cacheInfo) {
					Iterator it = cacheInfo.jobSet.iterator();
					while (it.hasNext()) {
						Job job = (Job)it.next();
						// Removes every job with this post in any department, and then every
						// company role tied to that post.
						if (job.getPostid() == postID) {
                            it.remove();
                        }
					}
					
					Set companyRoleSet = cacheInfo.companyRoleSet;
					Iterator cit = companyRoleSet.iterator();
					while (cit.hasNext()) {
						CompanyRole role = (CompanyRole)cit.next();
						if (role.getPostId() == postID){
							cit.remove();
						}
					}
				}
			}
		}
	}

	private static List getAllCacheList() {
		List list;
		// Values are copied into a list while holding the map lock, so callers can lock each entry
		// afterwards without holding both locks at once.
		synchronized (userMap) {
			list = new ArrayList(userMap.size());
			for(Iterator it = userMap.entrySet().iterator(); it.hasNext(); ){
				Map.Entry entry = (Map.Entry)it.next();
				list.add(entry.getValue());
			}
		}
		return list;
	}
	
	/**
	 * 从所有缓存用户中去除被删除的公司职务
	 * @param id
	 */
	public static void refreshAfterDeleteCompanyRole(long id) {
		// Negative IDs are ignored.
		if (id < 0){
			return;
		}
		// A role built from the ID alone serves as the key to remove, so matching depends on
		// CompanyRole.equals for an object carrying only this ID.
		CompanyRole companyRole = new CompanyRole(id);
		List list = getAllCacheList();
		for(int i = 0, size = list.size(); i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)list.get(i);			
			if(cacheInfo != null){
				synchronized (cacheInfo) {
					cacheInfo.companyRoleSet.remove(companyRole);
				}
			}
		}
	}

	/**
	 * 把匹配到的companyRoleID更新
	 * @param companyRole
	 */
	public static void refreshAfterUpdateJRole(CompanyRole companyRole) {
		if(companyRole == null){
			return;
		}
		
		// A role is kept for a user only when one of their cached jobs matches it. For a role with
		// department 0 and post 5, a user with job (3, 5) gets the role added, and a user whose
		// jobs all have other posts has it removed.
		List list = getAllCacheList();
		for(int i = 0, size = list.size(); i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)list.get(i);			
			if(cacheInfo != null){
				synchronized (cacheInfo) {				
					Set jobSet = cacheInfo.jobSet;
					Iterator it = jobSet.iterator();
					boolean contains = false;
					while(it.hasNext()){
						Job job = (Job)it.next();
						if(isJRoleMatch(companyRole, job)){
							contains = true;
							break;
						}
					}
					// A user with no cached jobs never enters the match, so the role is removed
					// even when its department and post are both 0.
					if(contains) {
						cacheInfo.companyRoleSet.add(companyRole);
					} else {
						cacheInfo.companyRoleSet.remove(companyRole);
					}
				}
			}
		}
	}

	private static boolean isJRoleMatch(CompanyRole companyRole, Job job) {
		// A department ID of 0 on the role matches any department and a post ID of 0 matches any
		// post, so a role with both at 0 matches every job. Example: role (0, 5) matches job (3,
		// 5), and role (3, 0) matches job (3, 7).
		return (companyRole.getDepartmentId() == 0 && job.getPostid() == companyRole.getPostId())
		|| (companyRole.getPostId() == 0 && job.getDepartmentid() == companyRole.getDepartmentId())
		|| ( job.getDepartmentid() == companyRole.getDepartmentId() && job.getPostid() == companyRole.getPostId())
		|| ( companyRole.getPostId() == 0 && companyRole.getDepartmentId() == 0 );
	}
		 
	/**
	 * 从所有缓存用户中去除被删除的自定义职务
	 * @param customRoleID
	 */
	public static void refreshAfterDelSRole(long customRoleID) {
		// Removes the role ID from every cached user's custom roles; the no-role marks are not
		// recalculated here.
		List list = getAllCacheList();
		for(int i = 0, size = list.size(); i < size; i++){
			UserCacheInfo cacheInfo = (UserCacheInfo)list.get(i);
			if(cacheInfo != null){
				synchronized (cacheInfo) {
					// The ID is wrapped as a Long, the element type of customRoleSet.
					cacheInfo.customRoleSet.remove(new Long(customRoleID));
				}
			}
		}
	}
	
	public static List getDuplicatedUsers() {
		return duplicatedUsers;
	}
	
	public static void setDuplicatedUsers(List duplicatedUsers) {
		UserCache.duplicatedUsers = duplicatedUsers;
	}

	private static boolean isValidate(long userID, long departmentID, long postID) {
		// Zero passes for all three IDs.
		return userID >= 0 && departmentID >= 0 && postID >= 0;
	}

	/**
	 * 用于各模块记录URL的历史
	 */
	public static class IDText{
		private String id;
		private String text;
		private long showType;
		
		public IDText(String id){
			// Defaults to empty text and a show type of -1.
			this(id, "", -1);
		}
		
		public IDText(String id, String text, long showType){
			this.id = id;
			this.text = text;
			this.showType = showType;
		}
		
		public String getId(){
			return id;
		}
		
		public String getText(){
			return text;
		}
		
		public long getShowType(){
			return showType;
		}
		
		public boolean equals(Object obj){
			// text and showType play no part in equality.
			return obj instanceof IDText && ComparatorUtils.equals(((IDText)obj).id, this.id);
		}
		
		public int hashCode() {
			// Needs a non-null id, because a null id makes hashCode throw.
			return this.id.hashCode();
		}
		
	}
	
}
