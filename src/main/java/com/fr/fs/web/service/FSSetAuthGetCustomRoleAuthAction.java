/*
 * Serves the request that returns the privileges of one custom role as a single JSON object. The
 * object holds users, reports, modules, depandcroles, templates and dataconnections, plus one key
 * per registered plate. actionCMD checks the caller's privilege-module right and parses the role
 * id. getCustomRolePrivileges then picks one of two families of helpers: IDs at or below -1000 are
 * read by role name through TableDataCustomRoleDAO, and all others are read by ID through
 * CustomRoleControl. Each helper loads the role's privileges and the current user's own
 * privileges, and keeps a role item only if the user also holds it. Filtering is skipped when the
 * user ID equals the super custom role ID.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.CustomRoleEntryPrivilege;
import com.fr.fs.base.entity.CustomRoleModulePrivilege;
import com.fr.fs.base.entity.CustomRoleTemplatePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * 获取自定义角色权限的Action类
 * 
 */
public class FSSetAuthGetCustomRoleAuthAction extends ActionNoSessionCMD {

	/**
	 * 执行获取自定义角色权限的action
	 * 
	 * @param request 请求
	 * @param response 响应
	 * @throws Exception 异常
	 * 
	 */
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
								throws Exception {
		// The privilege-module right is checked before any parameter is read, so a caller without
		// it gets NoPrivilegeException and no role data.
		long curuserid = ServiceUtils.getCurrentUserID(request);
		if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid)) {
			throw new NoPrivilegeException();
		}
		// 角色ID不大于-1000时按名字从角色同步表里选值，否则按ID从角色表里选值
		String roleName = WebUtils.getHTTPRequestParameter(request, "name");
		// A non-numeric id makes Long.valueOf throw NumberFormatException before any lookup. The
		// name is read even when the by-ID branch will ignore it.
		long roleId = Long.valueOf(WebUtils.getHTTPRequestParameter(request, "id"));
		JSONObject rolePriJo = this.getCustomRolePrivileges(roleId, roleName, curuserid);
		// The whole object is serialised in one print, and closing the writer ends the response.
		PrintWriter writer = WebUtils.createPrintWriter(response) ;
		writer.print(rolePriJo.toString());
		writer.flush();
		writer.close();
	}	
	
	/*
	 * 
	 * 获取自定义角色权限
	 * 
	 * @param roleId id编码
	 * @param roleName 角色名
	 * @param curuserid 当前用户的ID
	 * @return 获取到的自定义角权限
	 * @throws Exception 异常
	 */
	public JSONObject getCustomRolePrivileges(long roleId, String roleName, long curuserid) 
	throws Exception {
		JSONObject rolePriJo = new JSONObject();
		// -1000 is the boundary: -1000 itself and anything lower, such as -1003, take the by-name
		// branch, while -999 or any positive ID takes the by-ID branch. users is looked up by ID
		// in both branches.
		if(roleId <= -1000) {
			rolePriJo.put("users", 
					CustomRoleControl.getInstance().getUsersInfo(roleId));
			// Appending "" stores the list's toString text rather than a JSON array. reports,
			// modules and templates therefore reach the client as strings such as "[{...},
			// {...}]", while depandcroles and dataconnections are stored as the List objects
			// themselves.
			rolePriJo.put("reports", this.getSyncRoleEntryPrivilegesJO(roleName, curuserid) + "");
			rolePriJo.put("modules", this.getSyncRoleModulePrivilegesJO(roleName, curuserid) + "");
			rolePriJo.put("depandcroles", 
					getSyncDepAndCRolePrivileges(roleName, curuserid));
			rolePriJo.put("templates", this.getSyncRoleTemplatePrivilegesJO(roleName, curuserid) + "");
			rolePriJo.put("dataconnections", 
					getSyncRoleDataConnectionsPrivileges(roleName, curuserid));
		} else {
			rolePriJo.put("users", 
					CustomRoleControl.getInstance().getUsersInfo(roleId));
			rolePriJo.put("reports", this.getAllEntryPrivilege(roleId, curuserid) + "");
			rolePriJo.put("modules", this.getAllModulePrivilege(roleId, curuserid) + "");
			rolePriJo.put("depandcroles", 
					getAllDepAndCRolePrivilege(roleId, curuserid));
			rolePriJo.put("templates", this.getAllTemplatePrivileges(roleId, curuserid) + "");
			rolePriJo.put("dataconnections", 
					getAllDataConnectionPrivileges(roleId, curuserid));
		}

		// Plate privileges are added after either branch, are looked up by roleId for both kinds
		// of role, and are not filtered by the current user's own privileges.
		Iterator plateNameIt = PlateFactory.plateNameIterator();
		while(plateNameIt.hasNext()) {
			String plateName = (String)plateNameIt.next();
			rolePriJo.put(plateName, 
					CustomRoleControl.getInstance().getAllPlatePrivileges(roleId, plateName));
		}
		return rolePriJo;
	}
	
	//获取实体权限
	private List getAllEntryPrivilege(long rolesId, long curUserID) 
		throws Exception{
		// Returns the role's entry privileges as JSON objects, in the order CustomRoleControl
		// lists them. Each one is dropped unless the current user holds the same entry with a
		// nonzero view right.
		List jl = new LinkedList();
		List eplist = CustomRoleControl.getInstance().getAllEntryPrivileges(
				rolesId);
		Set curpriset = UserControl.getInstance().getAllEntryPrivileges(
				curUserID);
		Iterator epit = eplist.iterator();
		while (epit.hasNext()) {
			EntryTypeAndID oep = (EntryTypeAndID) epit.next();
			// Filtering is bypassed only when the current user ID equals getSuperCustomRoleID().
			// The check is made again for every item.
			if (curUserID != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!this.hasEntryPrivilege(curpriset, oep)) {
					continue;
				}
			}
			jl.add(oep.toJSONObject());
		}
		return jl;
	}

	//获取模块权限
	private List getAllModulePrivilege(long rolesId, long curUserID) 
		throws Exception{
		List jl = new LinkedList();
		List mplist = CustomRoleControl.getInstance().getAllModulePrivileges(
				rolesId);
		Set curmpriset = UserControl.getInstance().getAllModulePrivileges(
				curUserID);
		Iterator mpit = mplist.iterator();
		while (mpit.hasNext()) {
			RoleModulePrivilege omp = (RoleModulePrivilege) mpit.next();
			if (curUserID != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!this.hasModulePrivilege(curmpriset, omp)) {
					continue;
				}
			}
			jl.add(omp.toJSONObject());
		}
		return jl;
	}

	// 判断实体权限集合是否包含某项实体权限(判断未授权则false)
	private boolean hasEntryPrivilege(Set<EntryTypeAndID> epset,
			EntryTypeAndID ep) {
		// Linear scan: an item matches on equal type and equal ID, but user entries whose view is
		// 0 are skipped. For example, a user holding type 1 id 7 with view 0 does not cover a role
		// entry of type 1 id 7. An empty set gives false.
		Iterator<EntryTypeAndID> epit = epset.iterator();
		while (epit.hasNext()) {
			EntryTypeAndID tmpep = (EntryTypeAndID) epit.next();
			if (tmpep.getView() == 0L) continue;
			if ((tmpep.getType() == ep.getType())
					&& (tmpep.getId() == ep.getId()))
				return true;
		}
		return false;
	}

	// 判断实体权限集合是否包含某项实体权限(判断未授权则false)
	private boolean hasEntryPrivilege(Set<EntryTypeAndID> epset,
			CustomRoleEntryPrivilege ep) {
		// Same rule as the overload above, but the role item is a synchronised-role privilege
		// whose ID comes from getEntryid.
		Iterator<EntryTypeAndID> epit = epset.iterator();
		while (epit.hasNext()) {
			EntryTypeAndID tmpep = (EntryTypeAndID) epit.next();
			if (tmpep.getView() == 0L) continue;
			if ((tmpep.getType() == ep.getType())
					&& (tmpep.getId() == ep.getEntryid()))
				return true;
		}
		return false;
	}

	// 判断模块权限集合是否包含某项模块权限
	private boolean hasModulePrivilege(Set<RoleModulePrivilege> mpset,
			RoleModulePrivilege mp) {
		// Modules match on module ID alone, with no view flag consulted. The synchronised branch
		// passes CustomRoleModulePrivilege items here, so that type must be a RoleModulePrivilege.
		Iterator<RoleModulePrivilege> mpit = mpset.iterator();
		while (mpit.hasNext()) {
			RoleModulePrivilege tmpmp = (RoleModulePrivilege) mpit.next();
			if (tmpmp.getModuleid() == mp.getModuleid())
				return true;
		}
		return false;
	}
	
	//获取部门和角色权限
	private List getAllDepAndCRolePrivilege(long rolesId, long curUserID) 
		throws Exception{
		List jl = new LinkedList();
		// The role's items are cast to String and compared with the keys built below, so they must
		// use the same prefixed form of a type digit followed by an ID.
		List dcrlist = CustomRoleControl.getInstance().getAllDepAndCRolePrivileges(rolesId, false);
		JSONArray curprijlist = UserControl.getInstance().getAllDepAndCRoleInfo(curUserID);
		List curdcrlist = new LinkedList();
		// Builds the caller's keys: an entry with departmentid becomes "1" plus its id field (id 5
		// gives "15"), and any other entry becomes "2" plus id (id 3 gives "23").
		for (int i = 0, len = curprijlist.length(); i < len; ++i) {
			JSONObject dcrtmpjo = curprijlist.getJSONObject(i);
			if (dcrtmpjo.has("departmentid")) {
				curdcrlist.add("1" + dcrtmpjo.getLong("id"));
			} else {
				curdcrlist.add("2" + dcrtmpjo.getLong("id"));
			}
		}
		
		Iterator dcrit = dcrlist.iterator();
		while (dcrit.hasNext()) {
			String dorcrstr = (String) dcrit.next();
			if (curUserID != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				// List.contains compares with equals, so matching is by exact string. With no
				// caller entries, every item is dropped unless the bypass applies.
				if (!curdcrlist.contains(dorcrstr)) {
					continue;
				}
			}
			jl.add(dorcrstr);
		}
		return jl;
	}
	
	//获取模板有权限的模板树
	private List getAllTemplatePrivileges(long rolesId, long curUserID) 
		throws Exception{
		List jl = new LinkedList();
		List templatelist = CustomRoleControl.getInstance().getAllTemplatePrivileges(rolesId);
		Set curpriset = UserControl.getInstance().getAllTemplatePrivileges(curUserID);
		Iterator tit = templatelist.iterator();
		while (tit.hasNext()) {
			RoleTemplatePrivilege oep = (RoleTemplatePrivilege) tit.next();
			if (curUserID != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				// A template is kept when FSPrivilegeTools reports page or write privilege for its
				// path within the caller's template set.
				if (!FSPrivilegeTools.getInstance().
						hasPageOrWritePrivilege(oep.getPath(), curpriset)) {
					continue;
				}
			}
			jl.add(oep.toJSONObject());
		}
		return jl;
	}
	
	//获取数据库连接权限
	private List getAllDataConnectionPrivileges(long rolesId, long curUserID) 
		throws Exception{
		List jl = new LinkedList();
		List datalist = CustomRoleControl.getInstance().getAllDataConnectionPrivileges(rolesId);
		Set curpriset = UserControl.getInstance().getAllDataConnectionPrivileges(curUserID);
		Iterator dataconit = datalist.iterator();
		while (dataconit.hasNext()) {
			String dataconnectionName = (String) dataconit.next();
			if (curUserID != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				// Data connections are plain names and are kept only when the caller's set
				// contains the same name.
				if (!curpriset.contains(dataconnectionName)) {
					continue;
				}
			}
			jl.add(dataconnectionName);
		}
		return jl;
	}

	//
	// 获取同步角色权限方法
	//

	private List getSyncRoleEntryPrivilegesJO(String roleName, long currentId)
		throws Exception {
		// By-name counterpart of getAllEntryPrivilege: privileges come from the role table data.
		// Each kept item is rebuilt as an EntryTypeAndID, so it serialises through the same
		// toJSONObject as the by-ID branch.
		Set<CustomRoleEntryPrivilege> ceps = TableDataCustomRoleDAO.getInstance().getEntryPrivileges(
				roleName);

		List jl = new ArrayList();
		Set curpriset = UserControl.getInstance().getAllEntryPrivileges(
				currentId);
		Iterator<CustomRoleEntryPrivilege> it = ceps.iterator();
		while (it.hasNext()) {
			CustomRoleEntryPrivilege oep = (CustomRoleEntryPrivilege) it.next();
			if (currentId != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!this.hasEntryPrivilege(curpriset, oep)) {
					continue;
				}
			}
			// 只过滤没给权限的 不管是已连接还是未连接的都号
			jl.add(EntryTypeAndID.getInstance(oep.getType(), oep.getEntryid(),
					oep.getView(), oep.getAuthorized(), oep.getEdit())
					.toJSONObject());
		}
		return jl;
	}

	/**
	 * Reads module privileges by role name and filters them with hasModulePrivilege, so only
	 * module IDs are compared.
	 */
	private List getSyncRoleModulePrivilegesJO(String roleName, long currentId)
		throws Exception{
		Set<CustomRoleModulePrivilege> cmps = TableDataCustomRoleDAO.getInstance().getModulePrivileges(
				roleName);

		List jl = new ArrayList();
		Set curpriset = UserControl.getInstance().getAllModulePrivileges(
				currentId);
		Iterator<CustomRoleModulePrivilege> it = cmps.iterator();
		while (it.hasNext()) {
			CustomRoleModulePrivilege ocmp = (CustomRoleModulePrivilege) it
					.next();
			if (currentId != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!this.hasModulePrivilege(curpriset, ocmp)) {
					continue;
				}
			}
			jl.add(ocmp.toJSONObject());
		}
		return jl;
	}

	/**
	 * Builds the same prefixed keys as getAllDepAndCRolePrivilege, except that a department entry
	 * is keyed by its departmentid value rather than its id. Each role item is keyed as its type
	 * followed by its ID (type 2, ID 4 gives "24") and is kept if that key is among the caller's
	 * keys.
	 */
	private List getSyncDepAndCRolePrivileges(String roleName, long currentId)
		throws Exception{
		Set<CustomRoleDepAndCRolePrivilege> dcrset = TableDataCustomRoleDAO.getInstance().getDepAndCrolePrivileges(
				roleName);

		List jl = new ArrayList();
		JSONArray curprijlist = UserControl.getInstance().getAllDepAndCRoleInfo(
				currentId);
		List curdcrlist = new LinkedList();
		for (int i = 0, len = curprijlist.length(); i < len; ++i) {
			JSONObject dcrtmpjo = curprijlist.getJSONObject(i);
			if (dcrtmpjo.has("departmentid")) {
				curdcrlist.add("1" + dcrtmpjo.getLong("departmentid"));
			} else {
				curdcrlist.add("2" + dcrtmpjo.getLong("id"));
			}
		}
		Iterator<CustomRoleDepAndCRolePrivilege> it = dcrset.iterator();
		while (it.hasNext()) {
			CustomRoleDepAndCRolePrivilege cdcr = (CustomRoleDepAndCRolePrivilege) it
					.next();
			if (currentId != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!curdcrlist.contains(cdcr.getType() + ""
						+ cdcr.getDeporcroleid())) {
					continue;
				}
			}
			jl.add(cdcr.getType() + "" + cdcr.getDeporcroleid());
		}
		return jl;
	}

	/**
	 * Reads template privileges by role name and keeps a template only if the caller has page or
	 * write privilege on its path, as in the by-ID branch.
	 */
	private List getSyncRoleTemplatePrivilegesJO(String roleName, long currentId)
		throws Exception{
		Set<CustomRoleTemplatePrivilege> cmps = TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(
				roleName);

		List jl = new ArrayList();
		Set curpriset = UserControl.getInstance().getAllTemplatePrivileges(
				currentId);
		Iterator<CustomRoleTemplatePrivilege> it = cmps.iterator();
		while (it.hasNext()) {
			CustomRoleTemplatePrivilege ocmp = (CustomRoleTemplatePrivilege) it
					.next();
			if (currentId != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!FSPrivilegeTools.getInstance().
						hasPageOrWritePrivilege(ocmp.getPath(), curpriset)) {
					continue;
				}
			}
			jl.add(ocmp.toJSONObject());
		}
		return jl;
	}

	/**
	 * Reads data connection names by role name and keeps a name only if the caller's set contains
	 * it. Output order follows the DAO set's iteration order.
	 */
	private List getSyncRoleDataConnectionsPrivileges(String roleName, long currentId)
		throws Exception {
		Set<String> cmps = TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName);
		
		List jl = new ArrayList();
		Set curpriset = UserControl.getInstance().
				getAllDataConnectionPrivileges(currentId);
		Iterator<String> it = cmps.iterator();
		while (it.hasNext()) {
			String ocmp = (String) it.next();
			if (currentId != CustomRoleControl.getInstance()
					.getSuperCustomRoleID()) {
				if (!curpriset.contains(ocmp)) {
					continue;
				}
			}
			jl.add(ocmp);
		}
		return jl;
	}
	
	/**
	 * 获取命令
	 * @return 命令
	 */
	public String getCMD() {
		// Command string this action answers to.
		return "auth_getsroleauth";
	}
}
