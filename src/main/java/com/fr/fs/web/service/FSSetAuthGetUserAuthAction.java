/*
 * Gathers the entry and module privileges of the user named by the "userId" parameter, as granted
 * through their company roles and custom roles. It returns them as two JSON arrays, "entries" and
 * "modules". The caller must hold privilege-module privilege. Company-role privileges are appended
 * first, then custom-role ones, with no de-duplication, so a privilege granted by two roles
 * appears twice.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *获取 某用户 基于角色 全部权限信息
 */
public class FSSetAuthGetUserAuthAction extends ActionNoSessionCMD {


    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long loginUserID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(loginUserID)) {
            throw new NoPrivilegeException();
        }
        String userIDStr = WebUtils.getHTTPRequestParameter(req, "userId");
        // A missing or non-numeric userId makes Long.valueOf throw NumberFormatException, so
        // nothing is written.
        long userID = Long.valueOf(userIDStr);
        JSONObject jo = new JSONObject();
        List entries = new ArrayList();
        List modules = new ArrayList();

        // Each company role's entry and module privilege objects are appended to the two shared
        // lists.
        Set companyRoles = CompanyRoleControl.getInstance().getCompanyRoleSet(userID);
        Iterator companyIter = companyRoles.iterator();
        while(companyIter.hasNext()) {
            CompanyRole companyRole = (CompanyRole)companyIter.next();
            entries.addAll(CompanyRoleControl.getInstance().getAllEntryPrivilegesJO(companyRole.getId()));
            modules.addAll(CompanyRoleControl.getInstance().getAllModulePrivilegesJO(companyRole.getId()));
        }
        // Custom roles are looked up through UserControl, not CustomRoleControl, and feed the same
        // two lists.
        Set customRoles = UserControl.getInstance().getSRoles(userID);
        Iterator iter = customRoles.iterator();
        while(iter.hasNext()) {
            CustomRole role = (CustomRole)iter.next();
            entries.addAll(CustomRoleControl.getInstance().getAllEntryPrivilegesJO(role.getId()));
            modules.addAll(CustomRoleControl.getInstance().getAllModulePrivilegesJO(role.getId()));
        }

        jo.put("entries", new JSONArray(entries));
        jo.put("modules",new JSONArray(modules));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getUserAuth";
    }
}
