package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.TemplateReportlet;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens the report of a task for filling in: a write session of the template (reportlet, else
 * the task's report) for the user who acts on the task now; answers its sessionID.
 */
public class ReportEditAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_edit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The user who must be the task's operator.
        long uid = ProcessUtils.getCurrentUserId(req);
        ProcessTaskImpl task = ProcessManager.getTask(ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "taskId")));
        String path = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // A reportlet in the request overrides the task's report. The task's path is used only
        // when none is given.
        if (StringUtils.isEmpty(path) && task != null) {
            path = task.getReportPath();
        }
        JSONObject jo = new JSONObject();
        // A missing task or a user who is not its operator is refused, even when reportlet is
        // given.
        if (task == null || !task.isOperator(uid)) {
            jo.put("error", "no task to fill in");
        } else if (StringUtils.isEmpty(path)) {
            jo.put("error", "no report");
        } else {
            // the template in write mode, whatever the op of the request
            jo.put("sessionID", SessionDealWith.generateSessionID(req, res, new TemplateReportlet(path) {
                protected Actor createActor(HttpServletRequest request) {
                    return ActorFactory.getActor("write");
                }
            }));
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        jo.write(pw);
        pw.flush();
        pw.close();
    }
}
