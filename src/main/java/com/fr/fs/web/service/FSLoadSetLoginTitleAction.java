package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置登录页面的标题，与getLoginTitle对应
 */
public class FSLoadSetLoginTitleAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "setLoginTitle";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // Only users with the title privilege may change it. Others get NoPrivilegeException and
        // nothing is written.
        if (!ModuleControl.getInstance().hasFSTitlePrivilege(currentUserID)) {
            throw new NoPrivilegeException();
        }
        String loginTitle = WebUtils.getHTTPRequestParameter(req, "loginTitle");
        // The text "null", in any letter case, clears the title rather than becoming it.
        if ("null".equalsIgnoreCase(loginTitle)) {
            loginTitle = null;
        }
        FSConfig.getInstance().setLoginTitle4FS(loginTitle);
        // The config is written to the Env straight after the change, so the new title is kept
        // beyond memory.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("success");
        out.flush();
        out.close();
    }
}
