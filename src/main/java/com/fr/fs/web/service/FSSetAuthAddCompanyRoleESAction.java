/*
 * Handles the "auth_addjes" command, which applies ES report privilege changes to an existing
 * company role. It allows the caller if they hold the privilege-module privilege or authenticate
 * as root. It then parses the role JSON and the "reports_add"/"reports_remove" lists with the
 * parser from FSSetAuthAddCompanyRoleAction. Finally it hands both sets to
 * CompanyRoleControl.updateESPrivileges.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOException;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.control.CompanyRoleControl;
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
 * 更新企业角色的ES权限
 */

public class FSSetAuthAddCompanyRoleESAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_addjes";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
    	
        long uid = ServiceUtils.getCurrentUserID(req);
        // Root status comes from the common-access authentication. A null authentication counts as
        // not root.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isSuper = auth == null ? false : auth.isRoot();
        
        // Access is refused only when the caller has neither the privilege-module privilege nor
        // root status.
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(uid) && !isSuper) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));

        CompanyRole role = new CompanyRole();
        role.parseJSON(jo);

        // The report lists use the same two formats as the company-role action: JSON objects or
        // legacy type-digit tokens.
        Set reportAddSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.add)));
        Set reportRemoveSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.remove)));
        
        try {
             // Only the role id is read from the parsed role. The role id is passed as given, with
             // no create branch for negative ids.
             CompanyRoleControl.getInstance().updateESPrivileges(role.getId(), reportAddSet, reportRemoveSet);
        } catch (DAOException e) {
            // A DAOException is reported to the client as the text "false".
            pw.print("false");
            pw.flush();
            pw.close();
            return;
        }

        // On success, echoes the role id from the request JSON.
        pw.print(role.getId());
        pw.flush();
        pw.close();
    }
}
