/*
 * Updates a stored process task from request parameters under "update_task". The task is loaded by
 * "taskId", and its name, process, reminder, deadline and issue settings are overwritten. Its
 * create time is reset to now, and the task is then saved, logged and issued. The reply is {} on
 * success or {"error":"no task id"}.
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
 * 修改任务.
 */
public class UpdateTaskAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "update_task";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter ureq = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		long uid = ProcessUtils.getCurrentUserId(req);
		String taskid = WebUtils.getHTTPRequestParameter(req, "taskId");
		if(taskid != null) {
			// Long.parseLong throws NumberFormatException for a non-numeric ID, unlike
			// TaskCloseAction, which goes through ProcessUtils.getIdFromStr.
			long task_id = Long.parseLong(taskid);
			ProcessTask pt = ProcessTaskDAO.getInstance().findByID(task_id);
			
			// The creation time is replaced with the current time on every edit.
			pt.setCreateTime(new Date());
			pt.setName(WebUtils.getHTTPRequestParameter(req, "name"));
			pt.setProcessId(WebUtils.getHTTPRequestIntParameter(req, "processId"));
			pt.setRemindControl(WebUtils.getHTTPRequestParameter(req, "remindControl"));
			// deadLineDate is read as an integer parameter, not as a date string.
			pt.setDeadLineDate(WebUtils.getHTTPRequestIntParameter(req, "deadLineDate"));
			pt.setDeadLineType(WebUtils.getHTTPRequestParameter(req, "deadLineType"));
			String issueControl = WebUtils.getHTTPRequestParameter(req, "issueControl");
			pt.setIssueControl(issueControl);
			
			ProcessTaskDAO.getInstance().update(pt);
			// The log reads the process ID and name just set, so it records the new values.
			ProcessManager.log(uid, pt.getProcessId(), pt.getName(), Inter.getLocText("RP_Edit_Task"));
			// Issuing runs after the update and the log entry, using the raw issueControl string
			// from the request.
			ProcessManager.issue(issueControl, pt);
		} else {
			jo.put("error", "no task id");
		}
		
		jo.write(ureq);
		ureq.flush();
		ureq.close();
	}

}
