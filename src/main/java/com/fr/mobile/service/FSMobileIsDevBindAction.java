package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端登录是否需要绑定设备(true/false)
 */
public class FSMobileIsDevBindAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "isdevbind";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The same flag isok sends as devbind. The body is a plain true or false.
        writer.print(FSConfig.getInstance().isMobiledevbind());
        writer.flush();
        writer.close();
    }
}
