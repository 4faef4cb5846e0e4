package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有部门，用于部门管理：与auth_getspecialdepart不同，包含"所有部门"这一项
 */
public class FSSetAuthGetAllDepartAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_getalldepart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userID)) {
            throw new NoPrivilegeException();
        }
        JSONArray departinfo;
        // Without grade authority, everyone with the module sees every department. With it, the
        // list comes from the current user's own department privileges.
        if (!FSConfig.getInstance().isGradeAuthority()) {
            departinfo = DepartmentControl.getInstance().getAllDepartmentInfo(true);
        } else {
            departinfo = DepartmentControl.getInstance().getDepartmentInfoPrivilege(userID, true);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(departinfo.toString());
        writer.flush();
        writer.close();
    }
}
