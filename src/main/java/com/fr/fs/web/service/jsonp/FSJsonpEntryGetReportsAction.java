/*
 * Lists report files for JSONP callers. After a privilege check, it gathers the reportlets of the
 * current environment that match the requested suffixes and writes them as a JSON array inside a
 * call to the request's callback function.
 */
package com.fr.fs.web.service.jsonp;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.FSEntryGetReportsAction;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSJsonpEntryGetReportsAction extends FSEntryGetReportsAction {

	@Override
	public String getCMD() {
		return "getreports";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		long currentUserID = ServiceUtils.getCurrentUserID(req);
		// Holding any one of the privilege, report-manager or schedule module privileges is
		// enough; only a user with none of the three gets NoPrivilegeException.
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserID) && !ModuleControl.getInstance().hasReportManagerModulePrivilege(currentUserID) &&
				!ModuleControl.getInstance().hasScheduleModulePrivilege(currentUserID) ) {
			throw new NoPrivilegeException();
		}
		
		String suffix = WebUtils.getHTTPRequestParameter(req, "file");
		if (StringUtils.isEmpty(suffix)) {
			// A missing or empty "file" parameter falls back to "cpt,frm", so both file kinds are
			// listed by default.
			suffix = "cpt,frm";
		}
		JSONArray arr = ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", new IdGenerator(), suffix);
		// A null lookup is replaced by an empty array, so the callback still receives "[]".
		if (arr == null) {
			arr = new JSONArray();
		}
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		// only identifier characters may appear in the callback name
		if (callback != null) {
			callback = callback.replaceAll("[^\\w.$]", "");
		}
	    PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(callback + "(" + arr.toString() + ");");
		writer.flush();
		writer.close();
	}
	
	

}
