/*
 * Handles "append_rc_data" by looking up the report session for the given ID and passing it, with
 * the request and response, to RcDataAppender. An unknown or expired session gets an error page
 * instead.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppendRcDataAction implements ActionCMD {
	
	public String getCMD() {
		return "append_rc_data";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        
		ReportSessionIDInfor sid_infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// 过期处理
		if (sid_infor == null) {
			// A null lookup means the session is gone. The error handler writes a time-out message
			// naming the ID, and nothing is appended.
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}		

		RcDataAppender.appendData(sid_infor, req, res);
	}

}
