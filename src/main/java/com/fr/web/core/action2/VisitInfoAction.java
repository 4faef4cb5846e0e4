/*
 * Answers "sc_visit_info" with a JSON object of six log recording switches taken from the
 * configured log settings: write, view, form and page execution, export, and print.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VisitInfoAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        JSONObject jo = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        LogConfig logConfig = ConfigManager.getInstance().getLogConfig();
        // Without a stored log configuration, a new LogConfig supplies its default switches, so
        // the reply still has all six keys.
        if (logConfig == null){
            logConfig = new LogConfig();
        }
        jo.put("write", logConfig.isRecordExe4write());
        jo.put("view", logConfig.isRecordExe4view());
        jo.put("form", logConfig.isRecordExe4form());
        jo.put("page", logConfig.isRecordExe4page());
        jo.put("export", logConfig.isRecordExp());
        jo.put("print", logConfig.isRecordPrt());
        pw.print(jo);
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "sc_visit_info";
    }

}
