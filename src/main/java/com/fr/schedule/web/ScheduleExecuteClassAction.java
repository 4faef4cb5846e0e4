package com.fr.schedule.web;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.PrintWriter;

/**
 * cmd se_executeclass: tries the execute condition class "className" of a task (as the job will:
 * a trailing ".class" is dropped) and answers {"result": what it gives now} or {"error": why it
 * can't be used}.
 */
public class ScheduleExecuteClassAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String className = WebUtils.getHTTPRequestParameter(req, "className");
        JSONObject jo = new JSONObject();
        try {
            // A null name throws here, inside the try, so it too ends as an "error" answer.
            if (className.endsWith(".class")) {
                className = className.substring(0, className.length() - ".class".length());
            }
            // This needs an accessible no-argument constructor. The instance is built before the
            // type check, so its constructor runs even for a class that is no ExecuteCondition.
            Object condition = GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            if (condition instanceof ExecuteCondition) {
                jo.put("result", ((ExecuteCondition) condition).execute());
            } else {
                jo.put("error", className + " is no " + ExecuteCondition.class.getName());
            }
        } catch (Throwable e) {
            jo.put("error", e.toString());
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(jo.toString());
        out.flush();
        out.close();
    }

    @Override
    public String getCMD() {
        return "se_executeclass";
    }
}
