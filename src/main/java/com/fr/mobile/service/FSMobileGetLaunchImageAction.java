package com.fr.mobile.service;

import com.fr.json.JSONObject;
import com.fr.mobile.FMobileConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 启动画面的附件id(手机、平板)，与savelaunchimage对应
 */
public class FSMobileGetLaunchImageAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getlaunchimage";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FMobileConfig config = FMobileConfig.getInstance();
        JSONObject jo = new JSONObject();
        // The ids come from the cached FMobileConfig; an unset one is null.
        jo.put("phoneid", config.getPhoneLaunchImageID());
        jo.put("padid", config.getPadLaunchImageID());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }
}
