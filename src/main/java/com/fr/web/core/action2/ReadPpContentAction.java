/*
 * Handles read_pp_content inside a session by passing the session id, request and response to the
 * page writer of the PpContentService instance from getInstance2.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReadPpContentAction implements ActionCMD {
	@Override
	public String getCMD() {
		return "read_pp_content";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		PpContentService.getInstance2().writeReportPage(sessionID, req, res);
	}
}
