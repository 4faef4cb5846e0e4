/*
 * Handles the "auth_updatesroleusers" command, and only for a caller who holds the
 * privilege-module privilege. It decodes the JSON "role" parameter and then either renames an
 * existing custom role and applies user additions and removals, or creates a new role, adds its
 * users and writes the new role's JSON back. getRoleUserIds turns the comma-separated "addids" and
 * "delids" parameters into user ID arrays for both branches.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthUpdateCustomRoleUserAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long currentID = ServiceUtils.getCurrentUserID(req);
		if(ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentID)){
			JSONObject jo = (JSONObject) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "role"));
			String name = jo.getString("name");
			// The presence of "id" selects update over create; only the create branch writes a
			// response body.
			if(jo.has("id")){
				CustomRoleControl.getInstance().updateCustomRoleName(jo.getLong("id"), name);
				long[] addUserIDs = getRoleUserIds(req, "addids");
				CustomRoleControl.getInstance().addUsers(jo.getLong("id"), addUserIDs);
				
				long[] removeUserIDs = getRoleUserIds(req, "delids");
				CustomRoleControl.getInstance().removeUsers(jo.getLong("id"), removeUserIDs);
				
			}else {
				CustomRole cr = new CustomRole(name, "");
				// Users are added only after the role is stored, and their role ID is read back
				// from cr.
				CustomRoleControl.getInstance().addCustomRole(cr);
				long[] addUserIDs = getRoleUserIds(req, "addids");
				CustomRoleControl.getInstance().addUsers(cr.getId(), addUserIDs);
				PrintWriter out = WebUtils.createPrintWriter(res);
				out.print(cr.createJSONConfig());
				out.flush();
				out.close();
			}
			
		}else {
			throw new NoPrivilegeException();
		}
		
	}
	
	/**
	 * A missing or empty parameter gives an empty array, so addUsers and removeUsers get no IDs;
	 * e.g. "3,7" gives {3, 7}, a trailing comma is dropped by split, and a non-numeric or empty
	 * middle token makes Long.valueOf throw NumberFormatException.
	 */
	private long[] getRoleUserIds(HttpServletRequest req, String param){
		String useridstr = WebUtils.getHTTPRequestParameter(req, param);
		long[] useridlng = new long[0];
		if(StringUtils.isNotEmpty(useridstr)){
			String[] userids = useridstr.split(",");
			useridlng = new long[userids.length];
			for(int i = 0, len = userids.length; i < len; i++){
				useridlng[i] = Long.valueOf(userids[i]);
			}
		}
		return useridlng;
	}

	@Override
	public String getCMD() {
		return "auth_updatesroleusers";
	}

}
