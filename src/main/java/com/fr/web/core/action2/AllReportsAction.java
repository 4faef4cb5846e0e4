/*
 * Answers the get_all_report command. It writes, as text, the reportlet listing of the current
 * environment under "reportlets", and it creates a new IdGenerator for each request.
 */
package com.fr.web.core.action2;

import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AllReportsAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String file = WebUtils.getHTTPRequestParameter(req, "file");
		// A missing or empty file parameter falls back to "cpt,frm", the comma list passed as the
		// third argument of the listing call.
		if(StringUtils.isEmpty(file)){
			file = "cpt,frm";
		}
		PrintWriter out = WebUtils.createPrintWriter(res);
		out.print(ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", new IdGenerator(), file)
				.toString());
		out.flush();
		out.close();
	}

	public String getCMD() {
		return "get_all_report";
	}

}
