/*
 * Serves the "fs_set" op by handing each request to one of a fixed table of authority-setting
 * actions. process loads FS data, computes a privilege vote and separately checks whether the
 * request authenticates as root. If either allows access, the request and the action table go to
 * WebActionsDispatcher, which runs the matching action; otherwise the vote handles the denied
 * request and no action runs.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSContext;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetService extends AbstractFSAuthService{
	
	
	/**
	 * Static table built once when the class loads and shared by all instances; an action class is
	 * reachable through "fs_set" only if an instance is listed here.
	 */
	private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
		new FSSetAuthGetAllUserAction(),
		new FSSetAuthGetFilterUserInfoAction(),
		new FSSetAuthAddUserAction(),
		new FSSetAuthRemoveUserAction(),
		new FSSetAuthGetAllDepartAction(),
		new FSSetAuthGetSpecialDepartAction(),
		new FSSetAuthAddDepartAction(),
		new FSSetAuthRemoveDepartAction(),
		new FSSetAuthGetAllPostAction(),
		new FSSetAuthGetSepcialPostAction(),
		new FSSetAuthAddPostAction(),
		new FSSetAuthRemovePostAction(),
		new FSSetAuthGetAllEmployeeAction(),
		new FSSetAuthAddEmployeeAction(),
		new FSSetAuthRemoveEmployeeAction(),
		new FSSetAuthGetAllRoleAction(),
		new FSSetAuthGetCompanyRoleAuthAction(),
		new FSSetAuthGetCustomRoleAuthAction(),
		new FSSetAuthAddCompanyRoleAction(),
		new FSSetAuthAddCustomRoleAction(),
		new FSSetAuthRemoveCompanyRoleAction(),
		new FSSetAuthRemoveCustomRoleAction(),
		new FSSetAuthGetCustomRoleUserAction(),
		new FSSetAuthUpdateCustomRoleUserAction(),
		new FSSetAuthRemoveCustomRoleUserAction(),
		new FSSetAuthGetAllReportAction(),
		new FSSetAuthGetAllModuleAction(),
		new FSSetAuthGetDepartUserAction(),
		new FSSetAuthAddCompanyRoleESAction(),
		new FSSetAuthAddCustomRoleESAction(),
		new FSSetAuthGetCompanyRoleESAction(),
		new FSSetAuthGetCustomRoleESAction(),
		new FSSetAuthCheckESRoleAction(),
		new FSSetAuthGetDepAndCusRoleAction(),
		new FSSetAuthCheckESRoleAction(),
		new FSSetAuthGetAllRoleForESAction(),
		new FSSetAuthGetAllCompanyRoleAction(),
		new FSSetAuthGetAllRoleWithDeptAllAction(),
		new FSSetAuthGetAllCustomRoleAction(),
		new FSSetAuthGetConnectionInfo(),
		new FSSetAuth4OAGetConnectionInfo(),
		new FSSetAuthUpdateConnectionInfo(),
		new FSSetAuthGetCompanyRolePostAction(),
		new FSSetAuthGetFilterDPUsersAction(),
		new FSSetAuthGetFilterPostsAction(),
		new FSSetAuthRemoveCompanyRolePostAction(),
		new FSSetAuthAddCompanyRolePostAction(),
		new FSSetAuthGetEntryRolesAction(),
		new FSSetAuthGetUserAuthAction(),
		new FSSetAuthGetEntryUsersAction(),
		new FSSetAuthGetHttpProviderAction(),
		new FSSetAuthSetHttpProviderAction(),
		new FSSetAuthGetModuleUsersAction(),
		new FSSetAuthSaveAction(),
		new FSSetAuthGetTemplatePrivilegeAction(),
		new FSSetAuthTemplatePrivilegeSaveAction(),
		new FSSetAuthGetMonitorInfoAction(),
		new FSSetAuthExportRolePrivilegesAction(),

	};
	
	public FSSetService(){
		super();
	}
	
	@Override
	public String actionOP() {
		return "fs_set";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		// Runs on every request, before either the vote or the root check.
		FSContext.initData();
        PrivilegeVote vote = getFSVote(req, res);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // Authentication may come back null, and then the caller is simply treated as not root.
        boolean isRoot = auth != null && auth.isRoot();
        // Root access passes even when the vote itself does not permit.
        if (vote.isPermitted() || isRoot) {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
        } else {
            vote.action(req, res);
        }
	}

}
