/*
 * Handles "es_submit" for a workbook session found by process ID. It queues a pending message and
 * waits until that message is first. If the session is in status 2, it submits the workbook, and
 * in every case it writes a JSON result. Status is set to 0 during the submit and 4 afterwards.
 * The task and the pending message are removed whether the submit succeeds or not.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessSubmitAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "es_submit";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String processID = WebUtils.getHTTPRequestParameter(req, "processid");
		// A null session means the process ID is unknown or gone. In that case holder and
		// sessionId are null too.
		WorkBookSession session = ReportProcessManager.getTask(processID);
		ProgressTracker holder = session == null ? null : session.getHolder();

		String sessionId = session == null ? null : String.valueOf(session.getSessionId());
		PrintWriter ureq = WebUtils.createPrintWriter(res);
		Map param = new HashMap();
		param.put("fr_username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
		if (session != null) {
			// 锁住进度对象并等待
			ReportProcessManager.addPendingMessage(processID, sessionId);

			// Polls every 500 ms until this request's message is first for the process, so submits
			// for one process run one at a time. The wait has no time limit.
			while (!ReportProcessManager.isFirstPendingMessage(processID, sessionId)) {
				Thread.sleep(500);
			}
		}
		// 提交处理
		if (session == null) {
			// Unknown process: the client gets {"error":"Timeout!"} and nothing is queued or
			// removed.
			JSONObject res1 = new JSONObject();
			res1.put("error", "Timeout!");
			res1.write(ureq);
		} else {
			// Only status 2 allows a submit. Any other state releases the queue slot and reports
			// the state text.
			if (session.getStatus() != 2) {
				ReportProcessManager.removePendingMessage(processID, sessionId);
				JSONObject res1 = new JSONObject();
				res1.put("error", "Process state is " + session.getStatusText() + ", can not do submit!");
				res1.write(ureq);
			} else {
				boolean success = true;
				session.setStatus(0);
				holder.setLevel1Index(2);
				// The progress holder, with its level-1 index just set to 2, travels to the submit
				// inside the parameter map under ProgressTracker.processTag.
				param.put(ProgressTracker.processTag, holder);
				try {
					ReportUtils.submit(session.getWorkBook(), session.getTemplateWorkBook(), ReportWebUtils.dealWithReportParameters(
							session.getTemplateWorkBook(), param));
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					success = false;
				} finally {
					// Runs whether or not submit threw, so the task and the queue slot are always
					// released and later waiters can proceed.
					session.setStatus(4);
					ReportProcessManager.removeTask(processID);
					ReportProcessManager.removePendingMessage(processID, sessionId);
				}
				try {
					// The submit time is recorded even after a failed submit. A failure here is
					// only logged and does not change the reported result.
					ExcelSubmitTaskDAO.getInstance().updateSubmitTime(session.getSessionId(), new Date());
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				JSONObject res1 = new JSONObject();
				// success is false only when ReportUtils.submit threw.
				res1.put("success", success);
				res1.write(ureq);
			}
		}
		ureq.flush();
		ureq.close();
	}

}
