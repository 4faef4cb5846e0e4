package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 所有公司角色，包括"所有部门"和"所有岗位"上的角色
 */
public class FSSetAuthGetAllRoleWithDeptAllAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "auth_getallrolewithdeptall";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A root login passes even without the custom module privilege. A null authentication
        // counts as not root.
        boolean isRoot = auth != null && auth.isRoot();
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId) && !isRoot) {
            throw new NoPrivilegeException();
        }
        JSONArray data = CompanyRoleControl.getInstance().getAllCompanyRoleInfoWithDepAll();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(data.toString());
        writer.flush();
        writer.close();
    }
}
