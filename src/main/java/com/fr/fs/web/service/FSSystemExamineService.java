/*
 * Serves the "fs_sysexam" operation by checking that the current user holds the system-examination
 * module privilege, then passing the request to four examination actions through the dispatcher.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSystemExamineService extends AbstractFSAuthService{
	
	
	/**
	 * Static, so every instance passes this same array to the dispatcher.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new FSSystemConfigFileExamineAction(),
		new FSSystemGlobalAttrExamineAction(),
		new FSSystemReportExamineAction(),
		new FSSystemServerExamineAction()
	};
	
	public FSSystemExamineService(){
		super();
	}
	
	@Override
	public String actionOP() {
		return "fs_sysexam";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		long id = ServiceUtils.getCurrentUserID(req);
		// The check runs before dispatch, so a user without the privilege gets
		// NoPrivilegeException and no action runs.
		if (!ModuleControl.getInstance().hasSysExamModulePrivilege(id)) {
			throw new NoPrivilegeException();
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}

}
