/*
 * Serves "auth_getModuleUsers": for one module id, gathers the users of every company role and
 * custom role that holds a privilege row for that module, and prints them as a JSON array with
 * view and design flags. The caller needs the privilege-module privilege. The moduleId parameter
 * is compared with each row's module id turned into a string, so "7" matches 7 but "07" does not.
 * All roles feed one shared array through addUser, where the first role adds a user and later
 * roles only raise 0 flags to 1. Unlike the entry action, there is no edit flag and the raw values
 * are stored without mapping.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetModuleUsersAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //模块配置，选择人员
        long cuID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(cuID)) {
            throw new NoPrivilegeException();
        }
        String moduleId = WebUtils.getHTTPRequestParameter(req, "moduleId");
        JSONArray jsonArray = new JSONArray();
        // Company roles first, so their users come first in the output.
        addUserFromCompanyRole(jsonArray, moduleId);
        addUserFromCustomRole(jsonArray, moduleId);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(jsonArray);
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "auth_getModuleUsers";
    }


    private void addUserFromCompanyRole(JSONArray userInfoList, String id) throws Exception {
        List list = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (int j = 0, size2 = list.size(); j < size2; j++) {
            CompanyRole cr = (CompanyRole) list.get(j);
            List<RoleModulePrivilege> roleModulePrivilegeList = CompanyRoleControl.getInstance().getAllModulePrivileges(cr.getId());
            for (int k = 0, size3 = roleModulePrivilegeList.size(); k < size3; k++) {
                RoleModulePrivilege rm = roleModulePrivilegeList.get(k);
                // A role with several rows for the same module passes its users once per row, and
                // addUser merges the repeats.
                if (ComparatorUtils.equals(id, rm.getModuleid() + "")) {
                    addCompanyUser(cr, rm, userInfoList);
                }
            }
        }
    }

    private void addUserFromCustomRole(JSONArray userInfoList, String id) throws Exception {
        List list = CustomRoleControl.getInstance().getAllCustomRole();
        for (int j = 0, size2 = list.size(); j < size2; j++) {
            CustomRole cr = (CustomRole) list.get(j);
            List<RoleModulePrivilege> roleModulePrivilegeList = CustomRoleControl.getInstance().getAllModulePrivileges(cr.getId());
            for (int k = 0, size3 = roleModulePrivilegeList.size(); k < size3; k++) {
                RoleModulePrivilege rm = roleModulePrivilegeList.get(k);
                if (ComparatorUtils.equals(id, rm.getModuleid() + "")) {
                    addCustomUser(cr, rm, userInfoList);
                }
            }
        }
    }


    /**
     * Each user id of the role is resolved through UserControl and merged into the shared array.
     */
    private void addCompanyUser(CompanyRole role, RoleModulePrivilege rm, JSONArray userInfoList) throws Exception {
        Set users = CompanyRoleControl.getInstance().getUsersID(role.getId());
        long userId;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            Long tmpId = (Long) it.next();
            userId = tmpId.longValue();
            addUser(UserControl.getInstance().getUser(userId), userInfoList, rm);
        }
    }

    private void addCustomUser(CustomRole role, RoleModulePrivilege rm, JSONArray userInfoList) throws Exception {
        Set users = CustomRoleControl.getInstance().getUsersID(role.getId());
        long userId;
        for (Iterator it = users.iterator(); it.hasNext(); ) {
            Long tmpId = (Long) it.next();
            userId = tmpId.longValue();
            addUser(UserControl.getInstance().getUser(userId), userInfoList, rm);
        }
    }

    /**
     * Finds the user by "id" and on a match only raises view or design from 0 to 1. If the first
     * role gives view 1 and design 0, a second role with authorized 1 sets design to 1. A value
     * other than 0 or 1 stored at first is never changed by later roles.
     */
    private void addUser(User editUser, JSONArray userInfoList, RoleModulePrivilege rm) throws Exception {
        for (int i = 0, size = userInfoList.length(); i < size; i++) {
            JSONObject userInfo = userInfoList.getJSONObject(i);
            long id = userInfo.getLong("id");
            if (id == editUser.getId()) {
                long view = userInfo.getLong("view");
                if (view == 0 && rm.getView() == 1) {
                    userInfo.put("view", 1);
                }
                long design = userInfo.getLong("design");
                if (design == 0 && rm.getAuthorized() == 1) {
                    userInfo.put("design", 1);
                }
                return;
            }

        }
        JSONObject editUserInfo = editUser.createUnEditInfoJSONConfig();
        editUserInfo.put("view", rm.getView());
        editUserInfo.put("design", rm.getAuthorized());
        editUserInfo.put("id", editUser.getId());

        userInfoList.put(editUserInfo);
    }
}
