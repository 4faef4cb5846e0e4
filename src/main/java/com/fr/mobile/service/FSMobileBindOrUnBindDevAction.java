package com.fr.mobile.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开或关闭移动端的设备绑定(参数devbind=true/false)，需移动端管理权限
 */
public class FSMobileBindOrUnBindDevAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "setdevbind";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSMobileBindDevAction.checkManager(req);
        // A missing parameter, or any value other than "true" (in any case), turns binding off.
        boolean bind = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "devbind")).booleanValue();
        FSConfig.getInstance().setMobiledevbind(bind);
        // Saved at once; the answer echoes the value that was set.
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(bind);
        writer.flush();
        writer.close();
    }
}
