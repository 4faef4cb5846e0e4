/*
 * Handles get_process: it resolves a process id either from processId or, if that parameter is
 * absent, from the task named by taskId. It then loads the process through ReportProcessDAO and
 * writes its detailed JSON. When no id can be resolved or the process is not found, it writes an
 * object with an error field instead.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportProcess;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表流中获取流程信息
 *
 */
public class GetProcessAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "get_process";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {

        String processIdString = WebUtils.getHTTPRequestParameter(request, "processId");

        JSONObject jo = new JSONObject();

        // The value -1 marks the id as unresolved and stays in place when neither parameter yields
        // a task or an id.
        long processId = -1;
        if (processIdString == null) {
            String taskIdString = WebUtils.getHTTPRequestParameter(request, "taskId");
            if (taskIdString != null) {
                // Long.parseLong throws NumberFormatException for a non-numeric taskId, and that
                // exception leaves this method without a response being written.
                ProcessTaskImpl taskImpl = ProcessManager.getTask(Long.parseLong(taskIdString));
                if (taskImpl != null) {
                    processId = taskImpl.getProcessId();
                }
            }
        } else {
            processId = ProcessUtils.getIdFromStr(processIdString);
        }

        // Zero is accepted as a valid id; only negative values lead to the "no process id!" error.
        if (processId >= 0) {
            ReportProcessDAO processDAO = ReportProcessDAO.getInstance();
            ReportProcess process = processDAO.findByID(processId);
            if (process != null) {
                // The empty object is replaced entirely by the process's detailed JSON.
                jo = process.createDetailedJSONObject();
            } else {
                jo.put("error", "failed to get process with id " + processId);
            }
        } else {
            jo.put("error", "no process id!");
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

}
