/*
 * Returns all post information as a JSON array for assigning privileges to users. Callers without
 * custom-module rights get NoPrivilegeException, and others get the list from PostControl printed
 * directly.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 主要功能:  得到所有公司某一模块的岗位信息：用于用户授权用
 */
public class FSSetAuthGetAllPostAction extends ActionNoSessionCMD {

    /**
     * 构造函数
     */
    public FSSetAuthGetAllPostAction() {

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
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The grade flag passed to PostControl is fixed at false for every request to this action.
        boolean needGradeAuth = false;
        JSONArray allData = PostControl.getInstance().getAllPostInfo(needGradeAuth);
        writer.print(allData);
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
        return "auth_getallpost";
    }
}
