/*
 * Renames one submitted Excel task from the id and taskname parameters. It answers with JSON:
 * success carries the DAO's boolean result, and error carries a message.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelTaskRenameAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A missing or non-numeric id makes parseLong throw here, before any writer or JSON
		// exists, so the exception leaves actionCMD.
		long id = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id"));
		String taskname = WebUtils.getHTTPRequestParameter(req, "taskname");
		PrintWriter out = WebUtils.createPrintWriter(res);
		JSONObject json = new JSONObject();
		// Negative ids and blank names are rejected without calling the DAO.
		if (id < 0 || StringUtils.isBlank(taskname)) {
			json.put("error", "param is illegal!");
		} else {
			try {
				boolean flag = ExcelSubmitTaskDAO.getInstance().updateName(id, taskname);
				json.put("success", flag);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				json.put("error", e.getMessage());
			}
		}

		json.write(out);
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "es_edit";
	}
}
