/*
 * Streams offline report data for the current user under "send_offline". The export is built fully
 * in memory, then written in one go. When "sessionID" is given, the data is an HTML export of that
 * session; otherwise it is the offline data of the task named by "taskId". An invalid user gets an
 * empty body.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.reserve.ExportService;
import com.fr.web.utils.WebUtils;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单个进程内发送离线数据
 */
public class SendOfflineAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		long uid = ProcessUtils.getCurrentUserId(req);

		// Export response headers are set before any content, even for users who end up with an
		// empty body.
		ExportService.dealResponse4Export(res);
		
		ByteArrayOutputStream bt = new ByteArrayOutputStream();
		// For an invalid user nothing is exported, but the empty buffer is still written below.
		if (!ProcessUtils.invalidUser(uid)) {
			String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
			if (sessionID != null) {
				ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
				WriteHTMLExporter he = new WriteHTMLExporter();
				he.export(bt, req, sessionIDInfor);
			} else {
				String taskid = WebUtils.getHTTPRequestParameter(req, "taskId");
				long task_id = ProcessUtils.getIdFromStr(taskid);
				// The task found by ID is handed the response and the buffer, along with the user
				// ID.
				ProcessTaskImplDAO.getInstance().findByID(task_id).makeOfflineReportData(req, res, uid, bt);
			}
		}
		writeStream(res, bt);
	}
	
	/**
	 * Writes the buffered bytes, then flushes and closes the response stream. It is called once,
	 * after all export work.
	 */
	private void writeStream(HttpServletResponse res,ByteArrayOutputStream bt)throws Exception{
		OutputStream ut = res.getOutputStream();
		ut.write(bt.toByteArray());
		ut.flush();
		ut.close();
		
	}

	public String getCMD() {
		return "send_offline";
	}
}
