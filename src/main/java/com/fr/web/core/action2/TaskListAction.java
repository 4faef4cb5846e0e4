/*
 * Handles get_all_taskImpl: reads list options from the request and writes the JSON array that
 * ProcessManager.getAllTaskImpl builds for the current user. The simple path passes only type,
 * filter and sort. When detailSearch is true, a second overload also gets task name, creator,
 * sender, send and deadline date ranges, task state and operation. Both paths share the same sort
 * defaults.
 */
package com.fr.web.core.action2;

import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得进程具体的任务
 */
public class TaskListAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);

        String detailSearchStr = WebUtils.getHTTPRequestParameter(req, "detailSearch");
        // Boolean.valueOf is true only for "true" in any case, and a missing parameter is treated
        // as false.
        boolean detailSearch = detailSearchStr == null ? false : Boolean.valueOf(detailSearchStr);
        String getType = WebUtils.getHTTPRequestParameter(req, "getType");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
        String bydrast = WebUtils.getHTTPRequestParameter(req, "desc");
        boolean desc = bydrast == null ? false : Boolean.valueOf(bydrast);
        long userId = ProcessUtils.getCurrentUserId(req);
        // Without sortBy the list is sorted by sendTime with desc forced to true, whatever "desc"
        // said.
        if(sortBy == null) {
            sortBy = "sendTime";
            desc = true;
        }

        JSONArray jsonArray;
        if(!detailSearch) {
            // The fallback type given to getIntFromStr depends on the user: 0 for root, 2 for
            // anyone else. The sort flag is passed inverted, so desc=true sends false.
            jsonArray = ProcessManager.getAllTaskImpl(
                    ProcessUtils.getIntFromStr(getType, ProcessUtils.isRoot(userId) ? 0 : 2),
                    userId, filter,
                    sortBy, !desc);
        } else {
            // In detail search the fallback type is 0 for every user, root or not.
            int type = ProcessUtils.getIntFromStr(getType, 0);
            String taskName = WebUtils.getHTTPRequestParameter(req, "taskName");
            long creatorId = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "creatorId"));
            long senderId = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "senderId"));
            String sendStartTime = WebUtils.getHTTPRequestParameter(req, "sendStartTime");
            String sendEndTime = WebUtils.getHTTPRequestParameter(req, "sendEndTime");
            String deadLineStartTime = WebUtils.getHTTPRequestParameter(req, "deadStartTime");
            String deadLineEndTime = WebUtils.getHTTPRequestParameter(req, "deadEndTime");
            int taskState = WebUtils.getHTTPRequestIntParameter(req, "taskState");
            int taskOpt = WebUtils.getHTTPRequestIntParameter(req, "taskOpt");

            // Each date string goes through DateUtils.string2Date(..., true) before the call, and
            // the sort flag is again passed inverted.
            jsonArray = ProcessManager.getAllTaskImpl(
                    type,
                    userId,
                    creatorId,
                    senderId,
                    taskName,
                    DateUtils.string2Date(sendStartTime, true),
                    DateUtils.string2Date(sendEndTime, true),
                    DateUtils.string2Date(deadLineStartTime, true),
                    DateUtils.string2Date(deadLineEndTime, true),
                    taskState,
                    taskOpt, sortBy, !desc);
        }
        jsonArray.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * cmd
     */
    public String getCMD() {
        return "get_all_taskImpl";
    }
}
