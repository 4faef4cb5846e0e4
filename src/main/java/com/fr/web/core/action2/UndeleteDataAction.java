/*
 * Restores deleted report data for a session by looking up the report session and passing it to
 * ReportDeleteHandler with the flag false.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 恢复被删除的数据
 */
public class UndeleteDataAction implements ActionCMD{

	public UndeleteDataAction(){

	}

	public String getCMD(){
		return "undelete_w_data";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception{
		// 先获取session信息，超时则报错
		ReportSessionIDInfor info = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An expired or unknown session ID is reported through the error handler with the ID in
		// the message, and nothing is restored.
		if(info == null) {
			ErrorHandlerHelper.getErrorHandler().error(request, response, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		ReportDeleteHandler.handleDeleteData(info, request, response, false);
	}
}
