/*
 * Handles get_task: it looks up the task named by taskId through ProcessTaskDAO and writes its
 * detailed JSON. If the parameter is missing or no task is found, it writes an object with an
 * error field instead.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表流获取任务信息
 *
 */
public class GetTaskAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "get_task";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {

        String taskIdString = WebUtils.getHTTPRequestParameter(request, "taskId");

        JSONObject jo = new JSONObject();
        if (taskIdString != null) {
            ProcessTaskDAO processTaskDAO = ProcessTaskDAO.getInstance();
            // Long.parseLong throws NumberFormatException for a non-numeric taskId, and the
            // exception propagates before anything is written.
            ProcessTask task = processTaskDAO.findByID(Long.parseLong(taskIdString));
            if (task != null) {
                // The empty object is replaced entirely by the task's detailed JSON.
                jo = task.createDetailedJSONObject();
            } else {
                jo.put("error", "failed to get task with id " + taskIdString);
            }
        } else {
            jo.put("error", "no task id!");
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

}
