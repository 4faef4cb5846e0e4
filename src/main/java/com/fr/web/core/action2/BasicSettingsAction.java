/*
 * Handles "sc_basic_set" by copying four request parameters into the ConfigManager singleton and
 * saving it through the current environment. It then writes a plain-text reply to the response:
 * "success", or the message of a JSONException if one is thrown.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器配置 基本设置功能
 * 
 *
 */
public class BasicSettingsAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "sc_basic_set";
    }

    @Override
    public void actionCMD(final HttpServletRequest req,final HttpServletResponse res) throws Exception {

        final PrintWriter writer = WebUtils.createPrintWriter(res);

        String retData = "success";

        try {

            // Each setter fetches the singleton again, so all four values land on the same shared
            // configuration object that is written below.
            ConfigManager.getInstance().setServerCharset(
                            WebUtils.getHTTPRequestParameter(req, "serverCharSet"));

            ConfigManager.getInstance().setServletMapping(
                            WebUtils.getHTTPRequestParameter(req, "serverletMapping"));

            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // different value turns the flag off.
            ConfigManager.getInstance().setSupportGzip(
                    Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
            ConfigManager.getInstance().setLicUseLock(
                    Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
            
            // Saving comes after every setter so the written resource includes all four new
            // values.
            FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
            
        } catch (JSONException e) {

            FRContext.getLogger().error(e.getMessage(), e);
            retData = e.getMessage();

        }

        // The reply is written in both outcomes, and the writer is closed here, so nothing further
        // goes to the response.
        writer.write(retData);
        writer.flush();
        writer.close();
    }

}
