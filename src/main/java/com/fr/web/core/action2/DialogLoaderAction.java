/*
 * Handles the parameters_d command: it looks up the report session by its id, writes the request's
 * parameters into that session and then drops the session's cached page sets.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新会话的参数
 */
  public class DialogLoaderAction implements ActionCMD {
    /**
	 * 返回cmd值
	 *
	 * @return cmd值
	 */
	public String getCMD() {
		return "parameters_d";
	}

	/**
	 * 应用请求中的参数，并清空分页
	 *
	 * @param req             请求
	 * @param res             响应
	 * @param sessionIDInfor  会话id
	 * @throws Exception      异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
				String sessionIDInfor)
		throws Exception {
		// 定位sessionIDInfor
		ReportSessionIDInfor sessionID = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionIDInfor);
	
		// An unknown or expired session id is reported through the shared error handler, and the
		// session is left untouched.
		if(sessionID == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \""+sessionIDInfor+"\" time out.");
			return ;
		}
	
		
		// 更新参数
		sessionID.applySessionIDInforParameters(req);
		// 把分页页码清空
		sessionID.clearPageSet();
		// The print-preview page set is cleared along with the normal one, so neither survives the
		// parameter change.
		sessionID.clearPrintPreviewPageSet();
	}
}
