package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置日志记录配置 (与 fg_get_config 同名的参数 exe, exp, prt, err; 没给的不变), 存入config.xml, 答复新的配置
 */
public class LogConfigAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_set_config";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ConfigManager manager = ConfigManager.getInstance();
        LogConfig logConfig = manager.getLogConfig();
        // With no log config yet, a new one is filled in and stored.
        if (logConfig == null) {
            logConfig = new LogConfig();
        }
        String exe = WebUtils.getHTTPRequestParameter(req, "exe");
        if (exe != null) {
            // Boolean.valueOf reads "true" in any case as true and every other value as false. An
            // absent parameter leaves the setting as it was.
            logConfig.setRecordExe4page(Boolean.valueOf(exe).booleanValue());
        }
        String exp = WebUtils.getHTTPRequestParameter(req, "exp");
        if (exp != null) {
            logConfig.setRecordExp(Boolean.valueOf(exp).booleanValue());
        }
        String prt = WebUtils.getHTTPRequestParameter(req, "prt");
        if (prt != null) {
            logConfig.setRecordPrt(Boolean.valueOf(prt).booleanValue());
        }
        String err = WebUtils.getHTTPRequestParameter(req, "err");
        if (err != null) {
            logConfig.setRecordErr(Boolean.valueOf(err).booleanValue());
        }
        manager.setLogConfig(logConfig);
        // Stored once, after all four settings are applied.
        FRContext.getCurrentEnv().writeResource(manager);

        // Answers through fg_get_config, so the client sees the config as now held.
        new FgGetConfigAction().actionCMD(req, res);
    }
}
