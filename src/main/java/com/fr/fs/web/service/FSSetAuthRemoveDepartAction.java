/*
 * Deletes the department whose ID is in "id", for callers with custom-module privilege. The result
 * is not reported and no body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveDepartAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		String departID = WebUtils.getHTTPRequestParameter(req, "id");
		// A missing or non-numeric id throws NumberFormatException before deleteDepartment runs.
		DepartmentControl.getInstance().deleteDepartment(Long.valueOf(departID));

	}

	@Override
	public String getCMD() {
		return "auth_removedepart";
	}

}
