/*
 * Handles printover by storing the "printvalue" request parameter as the applet print-over flag on
 * the report session.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *	打印完成
 */
public class PrintOverAction implements ActionCMD {
	
	/**
	 * 运行命令
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 * @throws Exception 若产生异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// An unknown session id returns without writing any response.
		if(sessionIDInfor == null){
			return;
		}

		String printValue = WebUtils.getHTTPRequestParameter(req, "printvalue");
		// new Boolean(String) is true only for "true" in any case; a missing parameter or any
		// other text gives false.
		sessionIDInfor.setAppletPrintOver(new Boolean(printValue));
	}
	
	public String getCMD() {
		return "printover";
	}
}
