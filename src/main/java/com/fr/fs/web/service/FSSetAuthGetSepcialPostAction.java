/*
 * Returns every post's info as JSON to users who hold custom-module privilege, under the command
 * name below.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetSepcialPostAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		// The check runs before the writer is created, so a refused request throws without writing
		// any response body.
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONArray privilegeInfo = PostControl.getInstance().getAllPostInfo(true);
		writer.print(privilegeInfo);
        writer.flush();
        writer.close();
	}

	@Override
	public String getCMD() {
		// Command name used to route requests to this action.
		return "auth_getspecialpost";
	}
}
