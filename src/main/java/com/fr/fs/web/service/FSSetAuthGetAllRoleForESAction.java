/*
 * Lists every company role followed by every custom role as one JSON array, for role selection in
 * the ES module. Callers with custom-module rights or a root authentication may use it; others get
 * NoPrivilegeException. The custom-role entries are appended to the company-role array, and that
 * array is then printed.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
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
 * The action's command name is auth_getallrolefores, and it responds with the merged role array.
 */
public class FSSetAuthGetAllRoleForESAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllRoleForESAction() {

    }

    /**
     * 动作
     *
     * @param req   请求
     * @param res   响应
     * @throws Exception    抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);

        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication counts as not root, so such callers need custom-module rights.
        boolean isRoot = auth != null && auth.isRoot();

        // 有模块权限的用户或超级管理员才有权
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId) && !isRoot) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Unlike the other role listings, this uses the full company and custom role info
        // regardless of grade authority or the caller's department.
        JSONArray allCompanyRoleInfo = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();

        JSONArray allCustomRoleInfo = CustomRoleControl.getInstance().getAllCustomRoleInfo();

        // 把自定义角色追加到公司角色之后
        for (int i = 0, j = allCustomRoleInfo.length(); i < j; i++) {
            allCompanyRoleInfo.put(allCustomRoleInfo.get(i));
        }

        // The company-role array, now holding both kinds of role, is printed as JSON text.
        writer.print(allCompanyRoleInfo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 返回CMD命令
     *
     * @return 返回CMD命令
     */
    public String getCMD() {
        return "auth_getallrolefores";
    }

}
