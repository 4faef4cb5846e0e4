/*
 * Force-closes a report process task under "task_close". The task found by "taskId" is closed for
 * the current user, removed from ProcessManager and logged. The reply is a JSON object that is
 * empty on success or carries "error".
 */
package com.fr.web.core.action2;

import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 强制关闭任务.
 */
public class TaskCloseAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "task_close";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String taskid = WebUtils.getHTTPRequestParameter(req, "taskId");
		PrintWriter ureq = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		// Missing taskId: the reply is {"error":"task id is null"}.
		if(taskid == null){
			jo.put("error", "task id is null");
		} else {
			long uid = ProcessUtils.getCurrentUserId(req);
			long task_id = ProcessUtils.getIdFromStr(taskid);
			ProcessTaskImpl taskimpl = ProcessManager.getTask(task_id);
			// taskClose runs outside the try, so an exception from it propagates instead of
			// producing an error reply.
			taskimpl.taskClose(uid);
			// If removal or logging fails, the error is recorded through ProcessManager.error and
			// returned to the client. taskClose has already run by then.
			try {
				ProcessManager.removeTask(task_id);
				ProcessManager.log(uid, taskimpl, Inter.getLocText("Close"));
			} catch (Exception e) {
				ProcessManager.error(uid, taskimpl, e.getMessage());
				jo.put("error", e.getMessage());
			}
		}
		
		// On success jo has no keys, so the client receives {}.
		jo.write(ureq);
		ureq.flush();
		ureq.close();
	}
}
