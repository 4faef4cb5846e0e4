/*
 * Handles the "auth_adddepart" command, which adds a department or renames an existing one,
 * depending on the id in the "depart" JSON. The caller must hold the custom-module privilege. The
 * response is the department's own JSON config with a "success" flag added.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.Department;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加部门
 */
public class FSSetAuthAddDepartAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "auth_adddepart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        String departStr = WebUtils.getHTTPRequestParameter(req, "depart");

        Department depart = new Department();
        // A missing or malformed "depart" parameter makes the JSONObject constructor throw.
        depart.parseJSON(new JSONObject(departStr));
        boolean result = true;

        // A negative id marks a new department. Any other id only updates the name.
        if (depart.getId() < 0L) {
            result = DepartmentControl.getInstance().addDepartment(depart);
        } else {
            result = DepartmentControl.getInstance().updateDepartmentName(depart.getId(), depart.getName());
        }

        // The config is built after the add or rename call, so it reflects the department object
        // as it stands after that call.
        JSONObject jo = depart.createJSONConfig();
        jo.put("success", result);

        pw.print(jo.toString());
        pw.flush();
        pw.close();
    }
}
