/*
 * Returns the details of one report-process task as JSON, selected by the taskId parameter. When
 * no id is given or no task matches, the reply is a JSON object with an "error" message instead.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessTaskDetailAction extends ActionNoSessionCMD{

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String id = WebUtils.getHTTPRequestParameter(req, "taskId");
		JSONObject jo = new JSONObject();
		// A present but non-numeric id makes parseLong throw, which propagates instead of
		// producing an error JSON.
		if (id != null) {
			ProcessTaskImpl pti =
                ProcessTaskImplDAO.getInstance().findByID(Long.parseLong(id));
			if (pti != null) {
				// The task's own detailed JSON replaces the empty object, so a found task never
				// carries an "error" key.
				jo = pti.createDetailedJSONObject();
			} else {
				jo.put("error", "failed to get process with id " + id);
			}
		} else {
			jo.put("error", "no task id!");
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		jo.write(pw);
		pw.flush();
		pw.close();
	}

	

	@Override
	public String getCMD() {
		return  "get_taskImpl";
	}
}
