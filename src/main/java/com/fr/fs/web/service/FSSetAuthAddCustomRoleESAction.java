/*
 * Handles the "auth_addses" command, which updates ES report privileges for a custom role. Like
 * the company-role ES action, it allows a caller who holds the privilege-module privilege or is
 * root. It reads the role JSON, a user-id list and the "reports_add"/"reports_remove" lists, then
 * calls CustomRoleControl.updateESPrivileges with the role id and the two report sets. It writes
 * back the role id.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新自定义角色的ES权限
 */
public class FSSetAuthAddCustomRoleESAction extends ActionNoSessionCMD {
	
    public String getCMD() {
        return "auth_addses";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        // A missing authentication is treated as not root.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isSuper = auth == null ? false : auth.isRoot();
        
        // Access is refused only when both checks fail.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(uid) && !isSuper) {
            throw new NoPrivilegeException();
        }
        
        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));
        // The report sets accept either the JSON-object format or the legacy type-digit token
        // format.
        String usersStr = WebUtils.getHTTPRequestParameter(req, "users");

        String reportAddStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.add));
        String reportRevStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.remove));

        Set reportAddSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(reportAddStr);
        Set reportRemoveSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(reportRevStr);

        // The user list is still parsed, so a non-numeric token throws NumberFormatException
        // before the update runs.
        String[] uidStr = FSSetAuthAddCompanyRoleAction.dealWithStringArray(usersStr);
        long[] users = new long[uidStr.length];
        for (int i = 0, len = uidStr.length; i < len; i++) {
            users[i] = Long.valueOf(uidStr[i]);
        }

        CustomRole role = new CustomRole();
        role.parseJSON(jo);
        
        // Exceptions from this call are not caught and propagate to the caller of actionCMD.
        CustomRoleControl.getInstance().updateESPrivileges(role.getId(), reportAddSet, reportRemoveSet);
        
        // On success, writes back the role id from the request JSON.
        pw.print(role.getId());
        pw.flush();
        pw.close();
    }
}
