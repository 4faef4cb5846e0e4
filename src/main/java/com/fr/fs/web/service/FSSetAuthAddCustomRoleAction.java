/*
 * Handles the "auth_addsrole" command, which creates or updates a custom role. It requires the
 * privilege-module privilege. It reads the role JSON, a user-id list and add/remove lists for
 * modules, reports, process ids and department/company-role ids, using the parameter names and
 * parsers from FSSetAuthAddCompanyRoleAction. All parsing finishes before CustomRoleControl is
 * called. A negative role id creates the role with its users and the add sets, and any other id
 * renames the role and applies each add/remove pair.
 */
package com.fr.fs.web.service;

import com.fr.fs.PlateFactory;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.FSConstants;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加自定义角色
 */
public class FSSetAuthAddCustomRoleAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_addsrole";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(req, "role"));
        // "users" is a bracketed id list such as "[7,8]". A missing parameter yields an empty
        // array.
        String usersStr = WebUtils.getHTTPRequestParameter(req, "users");

        String reportAddStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.add));
        String reportRevStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.reports, FSSetAuthAddCompanyRoleAction.remove));

        String modulesAddStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.add));
        String modulesRevStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.modules, FSSetAuthAddCompanyRoleAction.remove));

        String processAddStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.add));
        String processRevStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSConstants.PLATE.PROCESS, FSSetAuthAddCompanyRoleAction.remove));

        String depandcroleAddStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.depandcroles, FSSetAuthAddCompanyRoleAction.add));
        String depandcroleRevStr = WebUtils.getHTTPRequestParameter(req, FSSetAuthAddCompanyRoleAction.createParameter(FSSetAuthAddCompanyRoleAction.depandcroles, FSSetAuthAddCompanyRoleAction.remove));

        // Modules must be JSON objects with id, view and design. Reports accept either the JSON
        // format or the legacy token format.
        Set modulesAddSet = FSSetAuthAddCompanyRoleAction.string2ModuleSet(modulesAddStr);
        Set modulesRevSet = FSSetAuthAddCompanyRoleAction.string2ModuleSet(modulesRevStr);

        Set reportAddSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(reportAddStr);
        Set reportRemoveSet = FSSetAuthAddCompanyRoleAction.string2EntrySet(reportRevStr);

        // Process and department/company-role lists are plain long lists, and "[]" yields an empty
        // set.
        Set processAddSet = FSSetAuthAddCompanyRoleAction.string2LongSet(processAddStr);
        Set processRemoveSet = FSSetAuthAddCompanyRoleAction.string2LongSet(processRevStr);

        Set depandcroleAddSet = FSSetAuthAddCompanyRoleAction.string2LongSet(depandcroleAddStr);
        Set depandcroleRevSet = FSSetAuthAddCompanyRoleAction.string2LongSet(depandcroleRevStr);

        String[] uidStr = FSSetAuthAddCompanyRoleAction.dealWithStringArray(usersStr);
        long[] users = new long[uidStr.length];
        // Each user token must be a bare number. A token with a space or a non-digit throws
        // NumberFormatException before any role change.
        for (int i = 0, len = uidStr.length; i < len; i++) {
            users[i] = Long.valueOf(uidStr[i]);
        }

        CustomRole role = new CustomRole();
        role.parseJSON(jo);

        // A negative id means a new role. The users array is used only in this branch.
        if (role.getId() < 0L) {
            CustomRoleControl.getInstance().addCustomRole(
                    role, users, modulesAddSet, reportAddSet, depandcroleAddSet);
            // Process privileges for the new role are stored only when the process plate is
            // installed.
            if(PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)){
                CustomRoleControl.getInstance().addPlateCustomRole(role, users, processAddSet, FSConstants.PLATE.PROCESS);
            }
        } else {
            // Only the name is taken from the role JSON on update. The four privilege updates run
            // in sequence, each with its own add and remove set.
            CustomRoleControl.getInstance().updateCustomRoleName(role.getId(), role.getRolename());
            CustomRoleControl.getInstance().updateEntryPrivileges(role.getId(), reportAddSet, reportRemoveSet);
            CustomRoleControl.getInstance().updateModulePrivileges(role.getId(), modulesAddSet, modulesRevSet);
            CustomRoleControl.getInstance().updateDepAndCRolePrivileges(role.getId(), depandcroleAddSet, depandcroleRevSet);
            if(PlateFactory.containsPlate(FSConstants.PLATE.PROCESS)){
                CustomRoleControl.getInstance().updatePlatePrivileges(role.getId(), processAddSet, processRemoveSet, FSConstants.PLATE.PROCESS);
            }
        }

        // There is no DAOException handling here, so a failure propagates instead of printing
        // "false".
        pw.print(role.getId());
        pw.flush();

        pw.close();
    }
}
