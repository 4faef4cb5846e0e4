/*
 * Returns the report and folder entry tree for privilege assignment. Callers need privilege-module
 * rights, and the tree is built from the root entry node as authorized for the calling user.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 主要功能:得到所有报表或分类模板名称 配合权限授予
 */
public class FSSetAuthGetAllReportAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllReportAction() {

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
        // 有模块权限的用户才有权
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);

        // The JSON array is built from the root node for this user, so its content depends on the
        // caller's own rights.
        writer.print(EntryControl.getInstance().getRootNode().createAuthorizedEntryJSONArray(userId));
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
        return "auth_getallreports";
    }
}
