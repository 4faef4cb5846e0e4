/*
 * Updates the server log settings from a request: the error-recording flag from iserrorrecord and
 * the level named by loglevel. It then applies that level to the live logger and writes
 * ConfigManager out, answering with an empty body.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.FRLevel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置日志
 */
public class LogSetCMD extends ActionNoSessionCMD{


    public String getCMD() {
        return "sc_log_set";
    }

    /**
     * 处理web交互的行为
     * @param req  请求
     * @param res  返回相应
     * @throws Exception 抛出IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        ConfigManager.getInstance().getLogConfig().setRecordErr(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "iserrorrecord")));
        String logLevel = WebUtils.getHTTPRequestParameter(req, "loglevel");
        // The level is stored in ConfigManager first, so the next line reads back the value just
        // stored and hands it to the logger.
        ConfigManager.getInstance().setServerLogLevel(FRLevel.getByName(logLevel).getLevel());
        FRContext.getLogger().setLogLevel(ConfigManager.getInstance().getServerLogLevel());
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
        writer.flush();
        writer.close();
    }
}
