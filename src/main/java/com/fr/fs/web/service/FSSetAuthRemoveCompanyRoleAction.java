/*
 * Deletes the company role whose ID is in the "id" parameter, for callers with custom-module
 * privilege. No response body is written, and the delete's boolean result is dropped.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemoveCompanyRoleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		long userID = ServiceUtils.getCurrentUserID(req);
		if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
			throw new NoPrivilegeException();
		}
		String roleID = WebUtils.getHTTPRequestParameter(req, "id");
		// A missing or non-numeric id throws NumberFormatException before any deletion.
		CompanyRoleControl.getInstance().deleteCompanyRole(Long.valueOf(roleID));
	}

	@Override
	public String getCMD() {
		return "auth_removejrole";
	}

}
