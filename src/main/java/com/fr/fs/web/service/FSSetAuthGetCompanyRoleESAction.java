package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取公司角色的用户和ES实体权限，与auth_getses对应
 */
public class FSSetAuthGetCompanyRoleESAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long curuserid = ServiceUtils.getCurrentUserID(request);
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(request);
        // Root passes even without the privilege module's privilege; when there is no
        // authentication the user does not count as root.
        boolean isRoot = (auth != null && auth.isRoot());
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(curuserid) && !isRoot) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // A non-numeric id throws NumberFormatException after the writer is opened but before
        // anything is written.
        long id = Long.valueOf(WebUtils.getHTTPRequestParameter(request, "id"));

        JSONObject jo = new JSONObject();
        // Users are built by the same helper the company role auth query uses, so both answers
        // describe users alike.
        jo.put("users", FSSetAuthGetCompanyRoleAuthAction.getUsersInfo(id));
        jo.put("reports", CompanyRoleControl.getInstance().getAllESPrivileges(id));
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getjes";
    }
}
