/*
 * Handles the add_task command: it builds a process task from request parameters, attributes it to
 * the current user, saves it through the task DAO and answers with a JSON object. A saved id of
 * zero counts as failure and produces {"error":"Failed"}. Otherwise the addition is logged, the
 * parent task (if any) distributes to the new task, the request and response are kept in the
 * static fields, and the task is issued according to its authority string. On success the JSON
 * written back is empty.
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTask;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表流分发任务
 *
 */
public class AddTaskAction  extends ActionNoSessionCMD {
    /**
     * 最近一次成功添加任务时的request
     */
    public static HttpServletRequest lastRequest = null;

    /**
     * 最近一次成功添加任务时的response
     */
    public static HttpServletResponse lastResponse = null;


    public String getCMD() {
        return "add_task";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long currentUserId = ProcessUtils.getCurrentUserId(request);
        String currentUserName = ProcessUtils.getUserNameById(currentUserId);

        PrintWriter writer=WebUtils.createPrintWriter(response);
        JSONObject jo=new JSONObject();
        String taskName = WebUtils.getHTTPRequestParameter(request, "name");
        long processId=WebUtils.getHTTPRequestIntParameter(request, "processId");
        // The parentId text goes through ProcessUtils.getIdFromStr, and only a result of zero or
        // more is treated as a real predecessor further down.
        long preDecessor=ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(request, "parentId"));
        String remindControl=WebUtils.getHTTPRequestParameter(request, "remindControl");
        int deadline=WebUtils.getHTTPRequestIntParameter(request, "deadLineDate");
        String deadlineUnit=WebUtils.getHTTPRequestParameter(request, "deadLineType");
        String authorities = WebUtils.getHTTPRequestParameter(request, "issueControl");

        ProcessTask addTask = new ProcessTask(taskName, currentUserId, currentUserName, processId, preDecessor, authorities, deadline,
                deadlineUnit, remindControl);
        addTask.setCreateTime(new Date());

        ProcessTaskDAO processTaskDAO = ProcessTaskDAO.getInstance();
        long addTaskId=processTaskDAO.save(addTask);
        // The DAO's returned id is the only success signal checked; zero means nothing was stored,
        // so no log, distribution or issuing happens.
        if (addTaskId==0){
            jo.put("error", "Failed");
        }
        else {
            ProcessManager.log(currentUserId, processId, taskName, Inter.getLocText("RP_Add_Task"));
            if (preDecessor>=0){
                // The predecessor is fetched from ProcessManager by id and told which user
                // distributed which newly saved task to it.
                ProcessManager.getTask(preDecessor).taskDistribute(currentUserId, addTaskId);
            }
            // The static fields are set just before issue, so they already hold this request and
            // response while issue runs.
            lastRequest = request;
            lastResponse = response;
            ProcessManager.issue(authorities, addTask);
        }

        // Written on both branches, so the client always receives a JSON object, either empty or
        // carrying an error.
        jo.write(writer);
        writer.flush();
        writer.close();
    }
}
