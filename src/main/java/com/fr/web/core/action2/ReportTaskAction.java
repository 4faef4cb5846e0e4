/*
 * For "task_report", reads the taskId and sessionId parameters and reports the process task for
 * the session's book on behalf of the current user. It then lets the task send offline email and
 * logs the step. The JSON reply is empty on success and otherwise holds an "error" message.
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ReportTaskAction
 *
 */
public class ReportTaskAction extends ActionNoSessionCMD{
    /**
     * 这里taskId都是一个字符串
     * @param req
     * @param res
     * @throws Exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
        String taskId = WebUtils.getHTTPRequestParameter(req, "taskId");
        String sessionId = WebUtils.getHTTPRequestParameter(req, "sessionId");
        ReportSessionIDInfor sessionInfo = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionId);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject js = new JSONObject();
        // A missing taskId adds only the error entry; no user or task is looked up.
        if(taskId == null) {
            js.put("error","task id is null");
        }else{
            long operatorId = ProcessUtils.getCurrentUserId(req);
            ProcessTaskImpl task = ProcessManager.getTask(ProcessUtils.getIdFromStr(taskId));
            // Any exception from reporting, mailing or logging is recorded through
            // ProcessManager.error and returned as the error text, so a reply is still written.
            try{
                task.taskReport(operatorId,sessionInfo.getBookPath(), -1);
                task.checkAndSendOfflineEmail(req, res);
                ProcessManager.log(operatorId, task, Inter.getLocText("RP_Report"));
            }catch (Exception e){
                ProcessManager.error(operatorId, task, e.getMessage());
                js.put("error",e.getMessage());
            }
        }
        
        // The JSON object is written in every case, then the writer is flushed and closed.
        js.write(pw);
        pw.flush();
        pw.close();
    }
    public String getCMD(){
        return "task_report";
    }
}
