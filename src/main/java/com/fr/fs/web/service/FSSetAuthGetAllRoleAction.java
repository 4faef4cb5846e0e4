/*
 * Returns the IDs and names of departments and custom roles for privilege assignment. Access is
 * granted to callers with custom-module rights or to a root authentication, otherwise
 * NoPrivilegeException is thrown. The data comes from UserControl for the caller's user ID and is
 * printed as JSON text.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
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
 * 获取所有部门和所有自定义角色的ID和名称,供权限授予时使用
 */
public class FSSetAuthGetAllRoleAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllRoleAction() {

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

        // Authentication is checked here only to let root users through without module rights; a
        // null authentication counts as not root.
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        boolean isRoot = auth != null && auth.isRoot();

        // 有模块权限的用户或超级管理员才有权
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId) && !isRoot) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The list is built for the caller's user ID, so its content may vary by caller.
        JSONArray data = UserControl.getInstance().getAllDepAndCRoleInfo(userId);
        writer.print(data.toString());
        writer.flush();
        writer.close();
    }

    /**
     * 返回CMD命令
     *
     * @return 返回CMD命令
     */
    public String getCMD() {
        // Command name that routes requests to this action.
        return "auth_getallrole";
    }

}
