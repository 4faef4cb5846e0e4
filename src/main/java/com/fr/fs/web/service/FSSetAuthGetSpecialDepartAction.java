/*
 * Returns department info as JSON to users with custom-module privilege. With grade authority off,
 * every department is listed. With it on, the list is narrowed through the caller's own ID, so two
 * users may get different results from the same request.
 */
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

public class FSSetAuthGetSpecialDepartAction extends ActionNoSessionCMD {
    public FSSetAuthGetSpecialDepartAction() {
    }

    public String getCMD() {
        return "auth_getspecialdepart";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
       long userID = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userID)){
            throw new NoPrivilegeException();
        }
        JSONArray departinfo;
        // Both branches pass false for the same trailing flag; only the grade-authority setting
        // decides between the full list and the per-user list.
        if(!FSConfig.getInstance().isGradeAuthority()){
            departinfo = DepartmentControl.getInstance().getAllDepartmentInfo(false);
        }else{
            departinfo = DepartmentControl.getInstance().getDepartmentInfoPrivilege(userID,false);
        }

        // The writer is opened only after the data is fetched, so a failing lookup throws before
        // any output starts.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(departinfo.toString());
        writer.flush();
        writer.close();

    }
}
