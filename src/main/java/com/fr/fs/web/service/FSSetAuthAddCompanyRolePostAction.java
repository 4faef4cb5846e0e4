/*
 * Handles the "auth_addjrole_post" command. It creates one company role for each post id in a
 * comma-separated "postid" list, all under the single department id from "departid". The caller
 * must hold the privilege-module privilege. The response is JSON of the form {"success":
 * true|false}.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按部门和岗位增加企业角色
 */
public class FSSetAuthAddCompanyRolePostAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "auth_addjrole_post";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        String departid = WebUtils.getHTTPRequestParameter(req, "departid");
        String postid = WebUtils.getHTTPRequestParameter(req, "postid");

        boolean result = true;

        // If either parameter is missing, nothing is added and the response still reports success
        // true.
        if (departid != null && postid != null) {
            long did = Long.valueOf(departid);
            // Post ids are split on commas without trimming, so "3,4" works but "3, 4" makes
            // Long.valueOf throw.
            String[] pids = postid.split(",");
            for (String pid : pids) {
                // Each role is built from the post id, the department id and an empty string.
                CompanyRole role = new CompanyRole(Long.valueOf(pid), did, "");
                // The non-short-circuit &= still attempts every post after a failure. For example,
                // results true, false and true give success false, but all three adds are tried.
                result &= CompanyRoleControl.getInstance().addCompanyRole(role);
            }
        }

        JSONObject jo = new JSONObject();
        jo.put("success", result);

        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
