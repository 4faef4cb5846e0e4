/*
 * Handles get_all_task by writing a JSON array of approval tasks for the current user. Sorting and
 * filtering come from request parameters. A simple search passes the filter text to one
 * ProcessManager.getAllTask overload. A detailed search passes user, department, task name and a
 * time range to another.
 */
package com.fr.web.core.action2;

import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 列出所有需要审批的任务,有附加过滤条件
 *
 */
@SuppressWarnings("all")
public class GetAllTaskAction extends ActionNoSessionCMD {

    public GetAllTaskAction() {

    }

    /**
     * 获得命令
     *
     */
    public String getCMD() {

        return "get_all_task";
    }

    /**
     * 执行操作
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 出错则抛异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        PrintWriter pw = WebUtils.createPrintWriter(res);

        String detailSearch = WebUtils.getHTTPRequestParameter(req, "detailSearch");
        String sGetAll = WebUtils.getHTTPRequestParameter(req, "getAll");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        String sortBy = WebUtils.getHTTPRequestParameter(req, "sortBy");
        String sDesc = WebUtils.getHTTPRequestParameter(req, "desc");

        // Boolean.valueOf ignores case, so only "true" in any case enables getAll; a missing
        // parameter means false.
        boolean getAll = sGetAll != null && Boolean.valueOf(sGetAll);
        boolean desc = (sDesc == null) ? false : Boolean.valueOf(sDesc);
        long currentUserID = ProcessUtils.getCurrentUserId(req);

        //默认排序
        if (sortBy == null) {
            sortBy = "createTime";
            desc = true;
        }

        JSONArray ja = null;

        //简单搜索
        if (detailSearch == null || !Boolean.valueOf(detailSearch)) {
            // The last argument is the inverse of desc, e.g. desc=true passes false.
            ja = ProcessManager.getAllTask(getAll, currentUserID, filter, sortBy, !desc);
        }
        //详细搜索
        else {
            long startOperator = -1;
            long startNode = -1;
            long startUserId = -1;

            // Without getAll the search is limited to tasks started by the current user; with it,
            // the starting user comes from the userId parameter.
            if (getAll == false) {
                startUserId = currentUserID;
            } else {
                startUserId = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "userId"));
            }

            //以下参数可能为Null
            String taskName = WebUtils.getHTTPRequestParameter(req, "taskName");
            long departmentId = ProcessUtils.getIdFromStr(WebUtils.getHTTPRequestParameter(req, "departmentId"));
            String startTimeStr = WebUtils.getHTTPRequestParameter(req, "startTime");
            String endTimeStr = WebUtils.getHTTPRequestParameter(req, "endTime");
            // Both time bounds are parsed from the request strings and may be absent.
            Date startTime = DateUtils.string2Date(startTimeStr, true);
            Date endTime = DateUtils.string2Date(endTimeStr, true);


            ja = ProcessManager.getAllTask(getAll, currentUserID, startUserId,
                    departmentId, taskName, startTime, endTime, sortBy, !desc);
        }

        // ja is always assigned by one of the two branches above.
        ja.write(pw);

        pw.flush();
        pw.close();
    }

}
