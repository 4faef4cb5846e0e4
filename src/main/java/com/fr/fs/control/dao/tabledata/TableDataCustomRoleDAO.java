package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.List;
import java.util.Set;

/**
 * 自定义角色对象的操作仓库
 */
public class TableDataCustomRoleDAO implements CustomRoleDAO {

	/**
	 * Lazy singleton with no synchronization; racing first calls may each create an instance.
	 */
	private static TableDataCustomRoleDAO instance;

	public static TableDataCustomRoleDAO getInstance() {
		if (instance == null) {
			instance = new TableDataCustomRoleDAO();
		}
		return instance;
	}

	/**
	 * 新增一个自定义角色
	 * 
	 * @param role
	 *            自定义角色
	 * @throws Exception
	 *             异常
	 */
	public void save(CustomRole role) throws Exception {
		TableDataSyncDB.getInstance().addSRole(role);
		// The config is written after every add, whatever addSRole did.
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

	/**
	 * 删除一个自定义角色
	 * 
	 * @param role
	 *            自定义角色
	 * @return true 删除成功；false 未删除任何纪录
	 * @throws Exception
	 *             异常
	 */
	public boolean delete(CustomRole role) throws Exception {
		if (role == null) {
			return false;
		}
		// Returns true for any non-null role, without checking whether removal actually changed
		// anything.
		TableDataSyncDB.getInstance().removeSRole(role);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		return true;
	}

	/**
	 * 删除角色
	 * 
	 * @param id
	 *            id
	 * @return boolean
	 * @throws Exception
	 *             异常
	 */
	public boolean deleteByID(long id) throws Exception {
		// An unknown id makes findByID yield a role the delete must handle; a null role returns
		// false without writing the config.
		return delete(findByID(id));
	}

	/**
	 * 根据角色ID查找角色
	 * 
	 * @param id
	 *            角色ID
	 * @return 自定义角色
	 * @throws Exception
	 *             异常
	 */
	public CustomRole findByID(long id) throws Exception {
		return TableDataSyncDB.getInstance().findSRoleBySRoleID(id);
	}

	/**
	 * 更新角色名称
	 * 
	 * @param id
	 *            角色ID
	 * @param roleName
	 *            角色名称
	 * @return boolean
	 * @throws Exception
	 *             异常
	 */
	public boolean updateRoleName(long id, String roleName) throws Exception {
		// The config is saved and true returned only when the store reports the name was changed.
		if (TableDataSyncDB.getInstance().updateSRoleName(id, roleName)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
			return true;
		}
		return false;
	}

	/**
	 * 获取所有的自定义角色
	 * 
	 * @return 自定义角色
	 * @throws Exception
	 *             异常
	 */
	public List findAll() throws Exception {
		return TableDataSyncDB.getInstance().findAllSRole();
	}

	/**
	 * 根据角色名称查找自定义角色对象
	 * 
	 * @param roleName
	 *            角色名称
	 * @return 自定义角色
	 * @throws Exception
	 *             异常
	 */
	public CustomRole findByRoleName(String roleName) throws Exception {
		return TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
	}

	/**
	 * 根据角色查找用户
	 * 
	 * @param roleID
	 *            角色ID
	 * @param isread
	 *            如果为读取
	 * @return 根据角色ID查找用户
	 * @throws Exception
	 *             异常
	 */
	public Set getUserSet(long roleID, boolean isread) throws Exception {
		// isread is passed through unchanged to the store lookup.
		return TableDataSyncDB.getInstance().findUserSetBySRoleId(roleID, isread);
	}

	/**
	 * 添加用户
	 * 
	 * @param roleID
	 *            角色ID
	 * @param userSet
	 *            用户集合
	 * @throws Exception
	 *             异常
	 */
	public void addUsers(long roleID, Set userSet) throws Exception {
		// The role must exist; an unknown id throws before the store or config is touched.
		CustomRole role = findByID(roleID);
		if (role == null) {
			throw new RuntimeException("The role don't exist!");
		}
		// Users are added to the role object that was looked up, and the config is then rewritten.
		TableDataSyncDB.getInstance().addUsersToSRole(role, userSet);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

	/**
	 * 移除用户
	 * 
	 * @param roleID
	 *            角色ID
	 * @param userSet
	 *            用户集合
	 * @throws Exception
	 *             异常
	 */
	public void removeUsers(long roleID, Set userSet) throws Exception {
		// Same existence check as addUsers, so removing from an unknown role throws rather than
		// doing nothing.
		CustomRole role = findByID(roleID);
		if (role == null) {
			throw new RuntimeException("The role don't exist!");
		}
		TableDataSyncDB.getInstance().removeUsersFromSRole(role, userSet);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

	/**
	 * 获取条目接口权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @return 条目接口权限
	 * @throws Exception
	 *             异常
	 */
	public Set getEntryPrivileges(long roleId) throws Exception {
		return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleId(roleId);
	}

	/**
	 * 获取角色权限
	 * 
	 * @param roleName
	 *            角色名
	 * @return 角色权限
	 * @throws Exception
	 *             异常
	 */
	public Set getEntryPrivileges(String roleName) throws Exception {
		return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleName(roleName);
	}

	/**
	 * 获取企业接口权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @return 企业接口权限
	 * @throws Exception
	 *             异常
	 */
	public Set getESPrivileges(long roleId) throws Exception {
		return TableDataSyncDB.getInstance().findESPrivilegesBySRoleId(roleId);
	}

	/**
	 * 获取模块接口权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @return 模块接口权限
	 * @throws Exception
	 *             异常
	 */
	public Set getModulePrivileges(long roleId) throws Exception {
		return TableDataSyncDB.getInstance().findModulePrivilegesBySRoleId(roleId);
	}

	/**
	 * 获取模块权限
	 * 
	 * @param roleName
	 *            角色名
	 * @return 模块权限
	 * @throws Exception
	 *             异常
	 */
	public Set getModulePrivileges(String roleName) throws Exception {
		return TableDataSyncDB.getInstance().findModulePrivilegeBySRoleName(roleName);
	}

	/**
	 * @param roleID
	 *            角色ID
	 * @param plateName
	 *            板块名
	 * @return 根据板块名获取权限
	 * @throws Exception
	 *             异常
	 */
	public Set getPrivilegesWithPlateName(long roleID, String plateName) throws Exception {
		return TableDataSyncDB.getInstance().findPrivilegesByCustomRoleIDWithPlateName(roleID, plateName);
	}

	/**
	 * 更新角色接口权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateEntryPrivileges(long roleId, List privilegeSet, List typeSet) throws Exception {
		// Each privilege update rewrites the config only when the store reports a change.
		if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(roleId, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新角色接口权限
	 * 
	 * @param roleName
	 *            角色名
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateEntryPrivileges(String roleName, List privilegeSet, List typeSet) throws Exception {
		// This overload finds the role by name rather than id but follows the same write-on-change
		// rule.
		if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(roleName, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新企业角色权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateESPrivileges(long roleId, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleESPrivileges(roleId, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新角色模块权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateModulePrivileges(long roleId, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(roleId, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新角色模块
	 * 
	 * @param roleName
	 *            角色名
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateModulePrivileges(String roleName, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(roleName, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新模板权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateTemplatePrivileges(long roleId, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(roleId, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新数据连接权限
	 * 
	 * @param roleId
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateDataConnectionPrivileges(long roleId, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(roleId, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新数据连接权限
	 * 
	 * @param roleName
	 *            角色名
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateDataConnectionPrivileges(String roleName, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(roleName, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 更新模板权限
	 * 
	 * @param roleName
	 *            角色名
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateTemplatePrivileges(String roleName, List privilegeSet, List typeSet) throws Exception {
		if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(roleName, privilegeSet, typeSet)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * @param roleID
	 *            角色ID
	 * @param privilegeSet
	 *            权限
	 * @param typeSet
	 *            类型
	 * @param plateName
	 *            板块名
	 * @throws Exception
	 *             异常
	 */
	public void updatePlatePrivileges(long roleID, List privilegeSet, List typeSet, String plateName) throws Exception {
		if (TableDataSyncDB.getInstance().updateCustomRolePlatePrivileges(roleID, privilegeSet, typeSet, plateName)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 根据接口Id排序，此处不做任何操作
	 * 
	 * @param direction
	 *            direction
	 * @param roleIDArray
	 *            roleIDArray
	 * @param session
	 *            session
	 * @throws Exception
	 *             异常
	 */
	public void sortByEntryID(int direction, long[] roleIDArray, DAOSession session) throws Exception {
	}

	/**
	 * @param id
	 *            角色ID
	 * @return 部门和角色权限
	 * @throws Exception
	 *             异常
	 */
	public Set getDepAndCrolePrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleId(id);
	}

	/**
	 * @param roleName
	 *            角色名
	 * @return 部门和角色权限
	 */
	public Set getDepAndCrolePrivileges(String roleName) {
		// Unlike the id-based overload, this one declares no checked exception.
		return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleName(roleName);
	}

	/**
	 * @param id
	 *            角色ID
	 * @return 得到模板权限
	 * @throws Exception
	 *             异常
	 */
	public Set getTemplatePrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleId(id);
	}

	/**
	 * @param roleName
	 *            角色名
	 * @return 得到模板权限
	 * @throws Exception
	 *             异常
	 */
	public Set getTemplatePrivileges(String roleName) throws Exception {
		return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleName(roleName);
	}

	/**
	 * @param id
	 *            角色ID
	 * @return 得到数据连接权限
	 * @throws Exception
	 *             异常
	 */
	public Set getDataConnectionPrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleId(id);
	}

	/**
	 * @param roleName
	 *            角色名
	 * @return 得到数据连接权限
	 */
	public Set getDataConnectionPrivileges(String roleName) {
		return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleName(roleName);
	}

	/**
	 * 根据角色id更新部门和角色权限
	 * 
	 * @param id
	 *            角色ID
	 * @param toAdd
	 *            权限
	 * @param toRemove
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateDepAndCrolePrivilege(long id, List toAdd, List toRemove) throws Exception {
		// toAdd and toRemove are passed in order to the store; the config is written only when it
		// reports a change.
		if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(id, toAdd, toRemove)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	/**
	 * 根据角色名称更新部门和角色权限
	 * 
	 * @param roleName
	 *            角色名
	 * @param toAdd
	 *            权限
	 * @param toRemove
	 *            类型
	 * @throws Exception
	 *             异常
	 */
	public void updateDepAndCrolePrivilege(String roleName, List toAdd, List toRemove) throws Exception {
		// Name-based variant of the id update above, with the same write-on-change rule.
		if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(roleName, toAdd, toRemove)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}
}
