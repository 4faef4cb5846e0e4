/*
 * Manages custom roles: creating, reading, renaming and deleting them, linking users to them, and
 * editing their privilege sets. Each storage call goes through the custom-role DAO, fetched from
 * FSConfig on every call. After each write, CustomRoleCache and UserCache are brought back in
 * step. A super role with ID -999 is never stored: lookups for it build a role object, return
 * every privilege, or answer true. Privilege update methods synchronize on a per-ID lock around
 * the DAO write. They then refresh the cache from a fresh DAO read, and rebuild the whole cache if
 * that refresh throws.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Singleton reached through getInstance; reset drops the instance, so the next call builds a new
 * one with a new lock creator.
 */
public class CustomRoleControl {

	private static CustomRoleControl instance;

	public static CustomRoleControl getInstance() {
		if (instance == null) {
			instance = new CustomRoleControl();
		}
		return instance;
	}

	/**
	 * Sentinel ID of the super role; every super-role branch in this class compares against this
	 * value, and no DAO row is written for it.
	 */
	public long getSuperCustomRoleID() {
		return -999l;
	}

	public String getSupperRoleName() {
		return "SUPERROLE";
	}

	/**
	 * Per-role-ID lock source: the update methods and deleteCustomRole take a lock with
	 * getIDLock(id), hold it only around the DAO write, and call releaseIDLock (with no ID) in a
	 * finally block.
	 */
	private final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();

	/**
	 * The super role is built anew on each call with a fixed name and description; every other ID
	 * is read from the DAO, not from CustomRoleCache.
	 */
	public CustomRole getCustomRole(long roleID) throws Exception {
		if (roleID == getSuperCustomRoleID()) {
			CustomRole sRole = new CustomRole(roleID);
			sRole.setRolename(getSupperRoleName());
			sRole.setDescription(FSConstants.CUSTOMROLE.COMPATIABLE_SUPER_SROLE_NAME);
			return sRole;
		} else {
			return FSConfig.getInstance().getControl().getCustomRoleDAO().findByID(roleID);
		}
	}

	/**
	 * The given users are linked first; a null privilege set means no privileges are written; the
	 * given privileges are only added, and none are removed.
	 */
	private void add(CustomRole csrole, long[] userID, Set<Long> platePrivileges, String plateName) throws Exception {
		this.addUsers(csrole.getId(), userID);
		if (null == platePrivileges) {
			return;
		}
		// The set is copied into an array and wrapped as a list because the DAO takes a list of
		// IDs.
		Long[] strLong = platePrivileges.toArray(new Long[platePrivileges.size()]);
		List<Long> privilegeLongs = Arrays.asList(strLong);

		// The removal argument is null, so this call can only add plate privileges; the cache is
		// then reloaded from the DAO so it matches what was stored, and any refresh failure falls
		// back to rebuilding the whole cache.
		FSConfig.getInstance().getControl().getCustomRoleDAO().updatePlatePrivileges(csrole.getId(), privilegeLongs, null, plateName);
		try {
			CustomRoleCache.refreshPrivilegesWithPlateName(csrole.getId(),
					FSConfig.getInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(csrole.getId(), plateName), plateName);
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * An ID above zero is treated as an existing role, so saving is skipped and only users and
	 * plate privileges are added. An ID of zero or below triggers a new save, which assigns a
	 * fresh ID. Returns -1 when that save fails.
	 */
	public long addPlateCustomRole(CustomRole csrole,long[] userID,Set<Long> platePrivileges, String plateName) throws Exception {
		if(csrole.getId()>0||this.addCustomRole(csrole)) {
			this.add(csrole, userID, platePrivileges,  plateName);
			return csrole.getId();
		}
		return -1l;
	}

	/**
	 * 添加自定义角色
	 *
	 * @param csrole    角色实体
	 * @param userID    用户ID
	 * @param t         屏蔽功能
	 * @param entryType 首页门户
	 * @param w         数据权限
	 * @return 是否成功
	 * @throws Exception
	 */
	public long addCustomRole(CustomRole csrole, long[] userID, Set<Long> t, Set<EntryTypeAndID> entryType, Set<Long> w) throws Exception {
		csrole.setId(-1);
		if (this.addCustomRole(csrole)) {
			// addUsers already calls UserCache.refreshAfterAddSRole, so for a non-null array this
			// refresh runs twice for the same users; a null array links no one.
			if (userID != null) {
				this.addUsers(csrole.getId(), userID);
				UserCache.refreshAfterAddSRole(userID, csrole.getId());
			}

			// Each privilege kind is written only when its set is non-null, always with a null
			// removal list, and each kind gets its own cache refresh read back from the DAO.
			if (t != null) {
				// Raw Object list: the elements reach the DAO unchecked, so callers must pass a
				// set of Long values.
				Object[] strLong = t.toArray();
				List longs = Arrays.asList(strLong);
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateModulePrivileges(csrole.getId(), longs, null);
				try {
					CustomRoleCache.refreshModulePrivileges(csrole.getId(),
							FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(csrole.getId()));
				} catch (Exception e) {
					CustomRoleCache.reInitCache();
				}
			}
			
			if (entryType != null) {
				EntryTypeAndID[] entryTypeAndIDs = entryType.toArray(new EntryTypeAndID[entryType.size()]);
				List<EntryTypeAndID> ids = Arrays.asList(entryTypeAndIDs);

				FSConfig.getInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(csrole.getId(), ids, null);
				try {
					CustomRoleCache.refreshEntryPrivileges(csrole.getId(),
							FSConfig.getInstance().getControl().getCustomRoleDAO().getEntryPrivileges(csrole.getId()));
				} catch (Exception e) {
					CustomRoleCache.reInitCache();
				}
			}

			if (w != null) {
				Long[] wStr = w.toArray(new Long[w.size()]);
				List<Long> wLongs = Arrays.asList(wStr);
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateDepAndCrolePrivilege(csrole.getId(), wLongs, null);
				try {
					CustomRoleCache.refreshDepAndCRolePrivileges(csrole.getId(),
							FSConfig.getInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(csrole.getId()));
				} catch (Exception e) {
					// Only this branch logs the failure before rebuilding the cache; the other two
					// branches rebuild silently.
					FRContext.getLogger().error(e.getMessage(), e);
					CustomRoleCache.reInitCache();
				}
			}
			// Returns the ID that save assigned; -1 means the role was not saved and nothing else
			// was written.
			return csrole.getId();
		}
		return -1;
	}

	/**
	 * 获取用户所关联的角色
	 *
	 * @param userID 用户ID
	 * @return 角色
	 */
	public Set<CustomRole> getCustomRoleSet(long userID) throws Exception {
		// Loads every role, then issues one DAO user query per role. Example: with roles 1, 2 and
		// 3 and the user linked to 1 and 3, the result holds those two roles. An unlinked user
		// gets an empty set.
		Set<CustomRole> customRoleSet = new HashSet<CustomRole>();
		List<CustomRole> customs = getAllCustomRole();
		for (int i = 0, len = customs.size(); i < len; i++) {
			CustomRole csrole = customs.get(i);
			Set<Long> userIDSet = getUsersID(csrole.getId());
			if (userIDSet.contains(new Long(userID))) {
				customRoleSet.add(csrole);
			}
		}
		return customRoleSet;
	}

	/**
	 * 添加自定义角色
	 *
	 * @param csrole 角色实体
	 * @return 是否成功
	 * @throws Exception
	 */
	public boolean addCustomRole(CustomRole csrole) throws Exception {
		// A null role returns false without touching storage. The ID is forced to -1 so the DAO
		// saves a new row. An ID of 0 or more after save counts as success and the role is added
		// to the cache.
		if (csrole == null) {
			return false;
		}
		csrole.setId(-1);
		FSConfig.getInstance().getControl().getCustomRoleDAO().save(csrole);
		if (csrole.getId() >= 0) {
			try {
				CustomRoleCache.cacheNew(csrole);
			} catch (Exception e) {
				CustomRoleCache.reInitCache();
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取所有自定义角色对象集合
	 *
	 * @return 获取所有自定义角色
	 */
	public List<CustomRole> getAllCustomRole() throws Exception {
		return FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
	}

	/**
	 * 按<CustomRole>格式返回所有自定义角色设置信息
	 *
	 * @return 返回信息
	 */
	public JSONArray getCustomRoleInfoPrivilege(long userID) throws Exception {
		// The ID is compared with the super-role sentinel, so a userID of -999 receives every
		// role.
		if (userID == getSuperCustomRoleID()) {
			return getAllCustomRoleInfo();
		} else {
			JSONArray ja = new JSONArray();
			Set<RoleDepAndCRolePrivilege> privileges = new HashSet<RoleDepAndCRolePrivilege>();
			try {
				// On failure the empty set stays in place, so the method returns an empty array.
				privileges = UserCache.getAllDepAndCRolePrivileges(userID);
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage());
			}
			List<CustomRole> cl = getAllCustomRole();
			if (cl != null) {
				for (int i = 0, size = cl.size(); i < size; i++) {
					CustomRole csrole = cl.get(i);
					// A privilege with deporcroleid -2 and type 0 returns every role at once. This
					// check runs only inside the role loop, so with no roles at all the result is
					// an empty array. A type 2 privilege adds the role whose ID matches, and the
					// break adds each role at most once. Example: roles 5 and 7 with privileges
					// {type 2 id 5, type 1 id 7} yield only role 5.
					for (RoleDepAndCRolePrivilege p : privileges) {
						if (p.getDeporcroleid() == -2 && p.getType() == 0) {// 权限是全部
							return getAllCustomRoleInfo();
						}

						if (p.getType() == 2) {// 自定义角色权限
							if (csrole.getId() == p.getDeporcroleid()) {
								ja.put(csrole.createJSONConfig());
								break;
							}
						}
					}
				}
			}
			return ja;
		}
	}

	/**
	 * 按<Role>格式返回所有自定义角色设置信息
	 *
	 * @return 返回信息
	 */
	public JSONArray getAllCustomRoleInfo() throws Exception {
		// Puts each role's JSON config in the order the DAO returns them; a null list gives an
		// empty array.
		JSONArray ja = new JSONArray();

		List<CustomRole> cl = getAllCustomRole();
		if (cl != null) {
			for (int i = 0, size = cl.size(); i < size; i++) {
				ja.put(cl.get(i).createJSONConfig());
			}
		}

		return ja;
	}

	/**
	 * 删除自定义角色
	 *
	 * @param id 自定义角色ID
	 * @return 是否成功
	 */
	public boolean deleteCustomRole(long id) throws Exception {
		// Negative IDs, including the super role, are refused.
		if (id < 0) {
			return false;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);

		// Before the row is deleted, the role's current entry, module and dep/role privileges are
		// read from the cache. Each set is then passed as the removal set to its update method,
		// which writes to the DAO and refreshes the cache under its own lock.
		List<EntryTypeAndID> entryTypeAndIDsList = getInstance().getAllEntryPrivileges(id);
		List<RoleModulePrivilege> modulePrivilegesList = getInstance().getAllModulePrivileges(id);
		List<RoleDepAndCRolePrivilege> rooleAndDepList = getInstance().getAllDepAndCRolePrivileges(id, false);

		getInstance().updateEntryPrivileges(id, null, new HashSet(entryTypeAndIDsList));
		getInstance().updateModulePrivileges(id, null, new HashSet(modulePrivilegesList));
		getInstance().updateDepAndCRolePrivileges(id, null, new HashSet(rooleAndDepList));

		boolean success = false;
		try {
			// Only the DAO delete runs while synchronized on the lock taken above.
			synchronized (lock) {
				success = FSConfig.getInstance().getControl().getCustomRoleDAO().deleteByID(id);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		// Caches change only when the delete succeeded. UserCache.refreshAfterDelSRole is called
		// in both blocks. A failure in the first rebuilds the role cache; a failure in the second
		// clears the whole user cache.
		if (success) {
			try {
				CustomRoleCache.removeCache(id);
				UserCache.refreshAfterDelSRole(id);
			} catch (Exception e) {
				CustomRoleCache.reInitCache();
			}

			try {
				UserCache.refreshAfterDelSRole(id);
			} catch (Exception e) {
				UserCache.removeAllCache();
			}
		}
		return success;
	}

	/**
	 * 获得id所指定的角色名
	 *
	 * @param id 角色主键
	 * @return 角色名
	 */
	public String getCustomRoleName(long id) {
		// Names of stored roles come from CustomRoleCache, not from the DAO.
		if (id == getSuperCustomRoleID()) {
			return getSupperRoleName();
		}
		return CustomRoleCache.getSRoleName(id);
	}

	/**
	 * 根据ID更改角色名
	 *
	 * @param id      角色ID
	 * @param newName 新角色
	 * @return 是否成功
	 */
	public boolean updateCustomRoleName(long id, String newName) throws Exception {
		// The cache is updated only when the DAO reports success; on false the cache is left
		// unchanged.
		if (FSConfig.getInstance().getControl().getCustomRoleDAO().updateRoleName(id, newName)) {
			try {
				CustomRoleCache.refreshCustomRoleName(id, newName);
			} catch (Exception e) {
				CustomRoleCache.reInitCache();
			}
			return true;
		}
		return false;
	}

	/**
	 * 根据角色名获取角色
	 *
	 * @param name 角色名
	 * @return 角色
	 */
	public CustomRole findByCustomRoleName(String name) throws Exception {
		return FSConfig.getInstance().getControl().getCustomRoleDAO().findByRoleName(name);
	}

	/**
	 * 得到该角色下的所有屏蔽特权返回集合
	 *
	 * @param id 角色主键
	 * @return 特权的数组
	 */
	public List getAllEntryPrivileges(long id) {
		// For the super role the list mixes one EntryTypeAndID built from fixed arguments and the
		// string "0-1", so callers cannot assume a single element type. Other roles read the cache
		// with true as the second argument.
		if (id == getSuperCustomRoleID()) {
			List<Object> pri = new ArrayList<Object>(1);
			pri.add(EntryTypeAndID.getInstance(0, -1L, 1, 1,1));
			pri.add("0-1");
			return pri;
		} else {
			return CustomRoleCache.getAllEntryPrivileges(id, true);
		}
	}

	/**
	 * 得到该角色下的所有屏蔽特权返回集合的JSONObject列表
	 *
	 * @param id 角色主键
	 * @return 特权的数组
	 */
	public List getAllEntryPrivilegesJO(long id) {
		List<JSONObject> ja = new ArrayList<JSONObject>();
		// Uses the 4Obj variant, whose super-role list holds only the EntryTypeAndID, so the cast
		// below holds for it. An element whose JSON conversion throws is logged and left out.
		List ets = getAllEntryPrivileges4Obj(id);
		int size = ets.size();
		for (int i = 0; i < size; i++) {
			try {
				ja.add(((EntryTypeAndID) ets.get(i)).toJSONObject());
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return ja;
	}

	/**
	 * 得到该角色下的所有首页门户特权返回集合
	 *
	 * @param id 角色主键
	 * @return 特权的数组
	 */

	public List getAllESPrivileges(long id) {
		// The super role gets a list holding only the string "0-1". Other roles read the cache
		// with false as the second argument.
		if (id == getSuperCustomRoleID()) {
			List<String> pri = new ArrayList<String>(1);
			pri.add("0-1");
			return pri;

		} else {
			return CustomRoleCache.getAllESPrivileges(id, false);
		}
	}

	/**
	 * Same as getAllEntryPrivileges, but the super-role list holds only the EntryTypeAndID and not
	 * the "0-1" string.
	 */
	public List getAllEntryPrivileges4Obj(long id) {
		if (id == getSuperCustomRoleID()) {
			List<Object> pri = new ArrayList<Object>(1);
			pri.add(EntryTypeAndID.getInstance(0, -1L, 1, 1,1));
			return pri;
		} else {
			return CustomRoleCache.getAllEntryPrivileges(id, true);
		}
	}

	/**
	 * 得到该角色下的所有已经设置的数据权限 [{id:'1',type:1, text:'销售部'},{id:'2',type:0,
	 * text:'一般员工'}]
	 *
	 * @param id 角色主键
	 * @return Jason对象数组
	 */
	public JSONArray getAllDepAndCRoleInfo(long id) throws Exception {
		// For the super role, the result is every company role's JSON followed by every custom
		// role's JSON.
		if (id == getSuperCustomRoleID()) {
			JSONArray ja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
			JSONArray cja = getAllCustomRoleInfo();
			int csize = cja.length();
			for (int i = 0; i < csize; i++) {
				ja.put(cja.get(i));
			}
			return ja;
		} else {
			JSONArray ja = new JSONArray();
			List<Object> dpl = CustomRoleCache.getAllDepAndCRolePrivileges(id, true);
			int size = dpl.size();
			// Type 1 entries become company-role JSON plus department and post names, and are
			// added only when both names are non-null. Type 2 entries become custom-role JSON read
			// through getCustomRole. Every other type is skipped.
			for (int i = 0; i < size; i++) {
				RoleDepAndCRolePrivilege r = (RoleDepAndCRolePrivilege) dpl.get(i);

				if (r.getType() == 1) {
					String departmentname = null;

					CompanyRole cr = CompanyRoleControl.getInstance().getJRole(r.getRoleid());
					JSONObject jo = cr.createJSONConfig();

					departmentname = DepartmentControl.getInstance().getDepartmentShowName(cr.getDepartmentId(), ",");

					String postname = PostControl.getInstance().getPostName(cr.getPostId());
					if (departmentname != null && postname != null) {
						jo.put("departmentname", departmentname);
						jo.put("postname", postname);
						ja.put(jo);
					}
				} else if (r.getType() == 2) {
					ja.put(getInstance().getCustomRole(r.getRoleid()).createJSONConfig());
				}
			}
			return ja;
		}
	}

	/*
	 * 得到该角色下的所有模块特权返回JSONObject列表
	 *
	 * @param id 角色主键
	 *
	 * @return JSONObject列表
	 */
	public List getAllModulePrivilegesJO(long id) {
		// Each element is cast to RoleModulePrivilege; for the super role the elements come from
		// ModuleControl.
		List<JSONObject> ja = new ArrayList<JSONObject>();
		List rpl = getAllModulePrivileges(id);
		int size = rpl.size();
		for (int i = 0; i < size; i++) {
			ja.add(((RoleModulePrivilege) rpl.get(i)).toJSONObject());
		}
		return ja;
	}

	/**
	 * 得到该角色下的所有数据权限返回集合
	 *
	 * @param id 角色主键
	 * @return 特权的集合
	 */
	public List getAllDepAndCRolePrivileges(long id, boolean cript) throws JSONException {
		// There is no super-role branch; the cript flag is passed to the cache unchanged.
		return CustomRoleCache.getAllDepAndCRolePrivileges(id, cript);
	}

	/**
	 * 得到角色下的所有数据连接权限集合
	 *
	 * @param id 角色主键
	 * @return 数据连接权限的集合
	 */
	public List getAllDataConnectionPrivileges(long id) {
		// There is no super-role branch here or in getAllTemplatePrivileges; -999 goes to the
		// cache like any other ID.
		return CustomRoleCache.getAllDataConnectionPrivileges(id);
	}

	public List getAllTemplatePrivileges(long id) {
		return CustomRoleCache.getAllTemplatePrivileges(id);
	}

	public List getAllTemplatePrivilegesJO(long id) {
		List<JSONObject> ja = new ArrayList<JSONObject>();
		List rpl = getAllTemplatePrivileges(id);
		int size = rpl.size();
		for (int i = 0; i < size; i++) {
			ja.add(((RoleTemplatePrivilege) rpl.get(i)).toJSONObject());
		}
		return ja;
	}

	/**
	 * 得到该角色下的所有模块特权返回集合
	 *
	 * @param id 角色主键
	 * @return 特权的集合
	 */
	public List getAllModulePrivileges(long id) {
		if (id == getSuperCustomRoleID()) {
			return ModuleControl.getInstance().getAllRoleModulePrivilege();
		} else {
			return CustomRoleCache.getAllModulePrivileges(id);
		}
	}

	/**
	 * The super role gets every privilege ID of the named plate from PlateFactory; other roles get
	 * the cached plate privileges.
	 */
	public List getAllPlatePrivileges(long id, String plateName) {
		if (id == getSuperCustomRoleID()) {
			return PlateFactory.getPlateWithPlateName(plateName).getAllPrivilegesID();
		} else{
			return CustomRoleCache.getAllPrivilegesWithPlateName(id, plateName);
		}
	}

	/**
	 * 判断该角色下是否含有该特权编码
	 *
	 * @param id 角色主键
	 * @param p  特权编码
	 * @return 是否含有
	 */
	public boolean containModulePrivilege(long id, long p) {
		// The super role answers true even for a negative code. For other roles a negative code is
		// false without a cache lookup.
		if (id == getSuperCustomRoleID()) {
			return true;
		}
		if (p < 0) {
			return false;
		} else {
			return CustomRoleCache.containModulePrivilege(id, p);
		}
	}

	public boolean containPlatePrivilege(long id, long p, String platename) {
		if (id == getSuperCustomRoleID()) {
			return true;
		}
		if (p < 0) {
			return false;
		} else {
			return CustomRoleCache.containPlatePrivilege(id, p, platename);
		}
	}

	/**
	 * 判断该角色下是否含有该屏蔽特权
	 *
	 * @param id 角色主键
	 * @param et 屏蔽类型
	 * @param rt 屏蔽主键
	 * @return 是否含有
	 */
	public boolean containEntryPrivilege(long id, int et, long rt) {
		if (id == getSuperCustomRoleID()) {
			return true;
		}
		// For non-super roles, resource IDs below -1 are refused, while -1 itself is looked up.
		if (rt < -1) {
			return false;
		} else {
			return CustomRoleCache.containEntryPrivilege(id, et, rt);
		}
	}

	// 填加和修改角色模块特权时需要调用本函数同时修改数据库
	public void updateModulePrivileges(long id, Set addp, Set rp) throws Exception {
		// Negative IDs, including the super role, are ignored. Null sets become empty lists, so
		// the DAO always gets two lists: addp {3} with rp null sends [3] and []. The lock is
		// released in finally even if the DAO throws. The cache refresh runs after the lock is
		// released.
		if (id < 0) {
			return;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<Long> addLongs = new ArrayList<Long>();
				if (addp != null) {
					// The raw set is copied into a List<Long> without runtime element checks, so
					// non-Long elements reach the DAO as they are.
					addLongs.addAll(addp);
				}

				List<Long> removeLongs = new ArrayList<Long>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}

				FSConfig.getInstance().getControl().getCustomRoleDAO().updateModulePrivileges(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshModulePrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}

	}

	// 填加和修改角色数据权限时需要调用本函数同时修改数据库
	public void updateDepAndCRolePrivileges(long id, Set addp, Set rp) throws Exception {
		if (id < 0) {
			return;
		}

		// Same lock, write and refresh sequence as updateModulePrivileges, for dep/role data
		// privileges.
		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<Long> addLongs = new ArrayList<Long>();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List<Long> removeLongs = new ArrayList<Long>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}

				FSConfig.getInstance().getControl().getCustomRoleDAO().updateDepAndCrolePrivilege(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshDepAndCRolePrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getDepAndCrolePrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	// 填加和修改角色数据连接权限时需要调用本函数同时修改数据库
	public void updateDataConnectionPrivileges(long id, Set addp, Set rp) throws Exception {
		// Same sequence, for data connection privileges.
		if (id < 0) {
			return;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<Long> addLongs = new ArrayList<Long>();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List<Long> removeLongs = new ArrayList<Long>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateDataConnectionPrivileges(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshDataConnectionPrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getDataConnectionPrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	public void updatePlatePrivileges(long id, Set<Long> addp, Set<Long> rp, String plateName) throws Exception {
		// The ID check is delegated to RoleCheckUtils.isNotNormalID instead of id < 0; the IDs it
		// rejects are defined there.
		if (RoleCheckUtils.isNotNormalID(id)) {
			return;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<Long> addLongs = new ArrayList<Long>();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List<Long> removeLongs = new ArrayList<Long>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}

				FSConfig.getInstance().getControl().getCustomRoleDAO().updatePlatePrivileges(id, addLongs, removeLongs, plateName);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshPrivilegesWithPlateName(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getPrivilegesWithPlateName(id, plateName), plateName);
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}
	
	// 填加和修改角色屏蔽类型时需要调用本函数同时修改数据库
	public void updateEntryPrivileges(long id, Set<EntryTypeAndID> addp, Set<EntryTypeAndID> rp) throws Exception {
		// Same sequence, for entry privileges, which deleteCustomRole also uses to clear a role's
		// entries.
		if (id < 0) {
			return;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<EntryTypeAndID> addLongs = new ArrayList<EntryTypeAndID>();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List<EntryTypeAndID> removeLongs = new ArrayList<EntryTypeAndID>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshEntryPrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getEntryPrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	// 填加和修改角色模板类型时需要调用本函数同时修改数据库
	public void updateTemplatePrivileges(long id, Set<RoleTemplatePrivilege> addp, Set<RoleTemplatePrivilege> rp) throws Exception {
		// Same sequence, for template privileges.
		if (id < 0) {
			return;
		}

		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List<RoleTemplatePrivilege> addLongs = new ArrayList<RoleTemplatePrivilege>();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List<RoleTemplatePrivilege> removeLongs = new ArrayList<RoleTemplatePrivilege>();
				if (rp != null) {
					removeLongs.addAll(rp);
				}
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateTemplatePrivileges(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshTemplatePrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getTemplatePrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * 更新首页门户特权
	 */
	public void updateESPrivileges(long id, Set addp, Set rp) throws Exception {
		// Same sequence with raw lists, for home-portal (ES) privileges.
		if (id < 0) {
			return;
		}
		Object lock = sroleDaoIDLockCreator.getIDLock(id);
		try {
			synchronized (lock) {
				List addLongs = new ArrayList();
				if (addp != null) {
					addLongs.addAll(addp);
				}

				List removeLongs = new ArrayList();
				if (rp != null) {
					removeLongs.addAll(rp);
				}
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateESPrivileges(id, addLongs, removeLongs);
			}
		} finally {
			sroleDaoIDLockCreator.releaseIDLock();
		}
		try {
			CustomRoleCache.refreshESPrivileges(id,
					FSConfig.getInstance().getControl().getCustomRoleDAO().getESPrivileges(id));
		} catch (Exception e) {
			CustomRoleCache.reInitCache();
		}
	}

	/**
	 * 获取用户IDs
	 */

	public Set<Long> getUsersID(long sroleID) throws Exception {
		// Reads the user relations eagerly and collects each related User's ID; a null relation
		// set gives an empty result.
		Set<Long> ids = new HashSet<Long>();
		Set<RelationObject> relationObjects = getUsers(sroleID, true);
		if (relationObjects != null) {
			Iterator<RelationObject> ite = relationObjects.iterator();
			while (ite.hasNext()) {
				RelationObject ro = (RelationObject) ite.next();
				User user = (User) ro.getValue(User.class);
				ids.add(new Long(user.getId()));
			}
		}
		return ids;
	}

	/**
	 * 获取用户信息
	 */

	public Set<RelationObject> getUsers(long sroleID,boolean eager) throws Exception {
		// Passes the eager flag straight to the DAO.
		return FSConfig.getInstance().getControl().getCustomRoleDAO().getUserSet(sroleID, eager);
	}

	/**
	 * 获取用户信息JOSN格式
	 * @param sroleID
	 * @return
	 * @throws Exception
	 */
	public JSONArray getUsersInfo(long sroleID) throws Exception {
		// Each linked user becomes an object with "userid" and "text" (the username); a null
		// relation set gives an empty array.
		JSONArray ja = new JSONArray();
		Set<RelationObject> relationObjects = getUsers(sroleID, true);
		if (relationObjects != null) {
			Iterator<RelationObject> ite = relationObjects.iterator();
			while (ite.hasNext()) {
				RelationObject ro = (RelationObject) ite.next();
				User user = (User) ro.getValue(User.class);
				JSONObject jo = new JSONObject();
				jo.put("userid", user.getId());
				jo.put("text", user.getUsername());
				ja.put(jo);
			}
		}
		return ja;
	}

	public void addUsers(long sroleID ,long [] userIDs) throws Exception {
		// A negative role ID or a null array does nothing. The users are built from IDs alone for
		// the DAO link. UserCache is then refreshed with the original array.
		if(sroleID >=0 && userIDs != null){
			Set<User> users = new HashSet<User>();
			for(int i =0;i<userIDs.length;i++) users.add(new User(userIDs[i]));
			FSConfig.getInstance().getControl().getCustomRoleDAO().addUsers(sroleID, users);
			UserCache.refreshAfterAddSRole(userIDs,sroleID);
		}
	}
	
	public void removeUsers(long sroleID ,long [] userIDs) throws Exception {
		// Mirrors addUsers: the DAO unlink comes first, then the user cache is refreshed for those
		// IDs.
		if(sroleID >=0 && userIDs != null){
			Set<User> users = new HashSet<User>();
			for(int i =0;i<userIDs.length;i++) users.add(new User(userIDs[i]));
			FSConfig.getInstance().getControl().getCustomRoleDAO().removeUsers(sroleID, users);
			UserCache.refreshAfterDelSRoleUser(userIDs,sroleID);
		}
	}

    public void reset() {
        // The field is static, so this clears the shared singleton even though it is reached
        // through this.
        this.instance = null;
    }
}
