/*
 * Reports which privilege filter is installed, for callers with privilege-module privilege. The
 * reply is a JSON object whose "rType" holds the filter's ID, or -1 when no filter is set. A
 * "keyUrl" entry is added only when that ID is 2.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.privilege.auth.DigitalSignPrivilegeFilter;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetTemplatePrivilegeAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userID)) {
			throw new NoPrivilegeException();
		}
		PrivilegeFilter pf = PrivilegeManager.getInstance().getPrivilegeFilter();
		// -1 is kept when getPrivilegeFilter returns null.
		int rType = -1;
		if ( pf != null){
			rType = pf.getID();
		}
		JSONObject jo = new JSONObject();
		jo.put("rType", rType);
		// The cast requires that a filter reporting ID 2 is a DigitalSignPrivilegeFilter; any
		// other class would throw ClassCastException here.
		if (rType == 2) {
			jo.put("keyUrl", ((DigitalSignPrivilegeFilter) pf).getKeyURL());

		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(jo);
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {

		return "auth_getTemplatePrivilege";
	}

}
