/*
 * Handles the "auth_addemployee" command, which assigns the department and post from the
 * "employee" JSON to each user in its comma-separated "userid" string. The caller must hold the
 * custom-module privilege. The response is the text "true" or "false".
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加部门员工
 */
public class FSSetAuthAddEmployeeAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "auth_addemployee";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject employee = new JSONObject(WebUtils.getHTTPRequestParameter(req, "employee"));

        // "departid" and "postid" are read as longs, and "userid" as one string such as "5,6,7".
        long departmentId = employee.getLong("departid");
        long postId = employee.getLong("postid");
        String userids = employee.getString("userid");

        boolean result = true;
        // If there is no user list, nothing is changed and the result is false.
        if (userids != null) {
            String[] uidstrs = userids.split(",");
            for (String uidstr : uidstrs) {
                // User ids are split without trimming, so "5, 6" makes Long.valueOf throw.
                long id = UserControl.getInstance().addDepartmentAndPost2User(Long.valueOf(uidstr), departmentId, postId);
                // A negative return stops the loop. Users handled before the failing one keep
                // their new department and post.
                if (id < 0L) {
                    result = false;
                    break;
                }
            }
        } else {
            result = false;
        }

        // Prints "true" only when every user was updated.
        pw.print(result);
        pw.flush();
        pw.close();
    }
}
