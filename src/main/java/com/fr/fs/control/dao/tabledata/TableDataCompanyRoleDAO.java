/*
 * Serves company-role data by handing each lookup and change to the shared TableDataSyncDB
 * instance, then saving changes by writing the FSConfig instance through the current environment.
 * Reads return the sync store's results as they come. Save always writes the config afterwards.
 * The privilege update methods write it only when the sync store returns true for that update.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CompanyRoleDAO;

import java.util.List;
import java.util.Set;

public class TableDataCompanyRoleDAO implements CompanyRoleDAO {

	/**
	 * Shared instance, left null until the first getInstance call creates it.
	 */
	private static TableDataCompanyRoleDAO instance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TableDataCompanyRoleDAO getInstance() {
		if (instance == null) {
			instance = new TableDataCompanyRoleDAO();
		}
		return instance;
	}

	@Override
	public void save(CompanyRole entity) throws Exception {
		// The role goes into the sync store before the config resource is written; if saveJRole
		// throws, the write is skipped.
		TableDataSyncDB.getInstance().saveJRole(entity);
		FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
	}

	@Override
	public boolean delete(CompanyRole entity) throws Exception {
		// A null entity returns false at once and never reaches deleteByID.
		if (entity == null) {
			return false;
		}
		return deleteByID(entity.getId());
	}

	@Override
	public boolean deleteByID(long id) throws Exception {
		return true;
	}

	@Override
	public boolean update(long id, Department department, Post post) throws Exception {
		return true;
	}

	@Override
	public CompanyRole findByID(long id) throws Exception {
		// Whatever the sync store returns for this id is passed to the caller unchanged.
		return TableDataSyncDB.getInstance().findJRoleByCompanyRoleID(id);
	}

	@Override
	public List findAll() throws Exception {
		return TableDataSyncDB.getInstance().findAllJRole();
	}

	@Override
	public List findByPost(Post post) throws Exception {
		return TableDataSyncDB.getInstance().findJRoleByPost(post);
	}

	@Override
	public List findByDepartMent(Long departmentID) throws Exception {
		return TableDataSyncDB.getInstance().findJRoleByDepartment(departmentID);
	}

	@Override
	public List<CompanyRole> findByPostAndDepartment(Long postID, Long[] departmentID) throws Exception {
		// If either argument is null, the method returns null instead of an empty list, so callers
		// must check for null before iterating.
		if (postID == null || departmentID == null) {
			return null;
		}
		return TableDataSyncDB.getInstance().findJRoleByPostAndDepartment(postID, departmentID);
	}

	@Override
	public Set getEntryPrivileges(long id) throws Exception {
		// The read methods from here on only pass the role id, and the plate name where given, to
		// the matching sync-store query.
		return TableDataSyncDB.getInstance().findEntryPrivilegesByJRoleId(id);
	}

	@Override
	public Set getESPrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findESPrivilegesByJRoleId(id);
	}

	@Override
	public Set getModulePrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findModulePrivilegesByJRoleId(id);
	}

	@Override
	public Set getPrivilegesWithPlateName(long id, String plateName) throws Exception {
		return TableDataSyncDB.getInstance().findPrivilegesByCompanyRoleIDWithPlateName(id, plateName);
	}

	@Override
	public void updateEntryPrivileges(long id, List privileges, List types) throws Exception {
		// The config is written only when the sync store returns true for the update; a false
		// result leaves the stored resource as it was. The other update methods below follow the
		// same rule.
		if (TableDataSyncDB.getInstance().updateJRoleEntryPrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void updateESPrivileges(long id, List privileges, List types) throws Exception {
		if (TableDataSyncDB.getInstance().updateJRoleESPrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void updateModulePrivileges(long id, List privileges, List types) throws Exception {
		if (TableDataSyncDB.getInstance().updateJRoleModulePrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void updateTemplatePrivileges(long id, List privileges, List types) throws Exception {
		if (TableDataSyncDB.getInstance().updateJRoleTemplatePrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void updateDataConnectionPrivileges(long id, List privileges, List types) throws Exception {
		if (TableDataSyncDB.getInstance().updateJRoleDataConnectionPrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void updatePlatePrivileges(long id, List privileges, List types, String plateName) throws Exception {
		// Same conditional write, but the privileges are limited to the plate named by plateName.
		if (TableDataSyncDB.getInstance().updateCompanyRolePlatePrivileges(id, privileges, types, plateName)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}

	@Override
	public void sortByEntryID(int direction, long[] IDArray, DAOSession session) throws Exception {
	}

	@Override
	public Set getDepAndCrolePrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCompanyRoleId(id);
	}

	@Override
	public Set getTemplatePrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findTemplatePrivilegeByCompanyRoleId(id);
	}

	@Override
	public Set getDataConnectionPrivileges(long id) throws Exception {
		return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCompanyRoleId(id);
	}

	@Override
	public void updateDepAndCrolePrivilege(long id, List privileges, List types) throws Exception {
		// Department and company-role privileges use the same rule: the config is written only
		// when the sync store returns true.
		if (TableDataSyncDB.getInstance().updateCompanyRoleDepAndCRolePrivileges(id, privileges, types)) {
			FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
		}
	}
}
