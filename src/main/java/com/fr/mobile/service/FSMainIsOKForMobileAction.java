package com.fr.mobile.service;

import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.web.FSConstants;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 移动端连接服务器时的检查：这是一个带移动端模块的平台服务器，以及登录是否要绑定设备
 */
public class FSMainIsOKForMobileAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "isok";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        // isOK is true only when the mobile plate is registered. devbind tells the app whether a
        // device binding check follows.
        jo.put("isOK", PlateFactory.containsPlate(FSConstants.PLATE.MOBILE));
        jo.put("devbind", FSConfig.getInstance().isMobiledevbind());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
