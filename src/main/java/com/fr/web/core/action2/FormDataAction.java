/*
 * Renders the page setup dialog template, filling in the session id and the report index taken
 * from the request.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置页面设置
 */
public class FormDataAction implements ActionCMD {

	/**
	 * 返回cmd值
	 * 
	 * @return cmd值
	 */
	public String getCMD() {
		return "page_setup_dialog";
	}

	/**
	 * 输出页面设置对话框
	 * 
	 * @param req            请求
	 * @param res            响应
	 * @param sessionIDInfor 会话id
	 * @throws Exception     异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionIDInfor) throws Exception {
		Map tmp = new HashMap();
		// The reportIndex parameter must be an integer string, because any other text makes
		// parseInt throw NumberFormatException before anything is written.
		final int i = Integer.parseInt(WebUtils.getHTTPRequestParameter(req,
				"reportIndex"));
		tmp.put("sessionID", sessionIDInfor);
		tmp.put("reportIndex", new Integer(i));
		String htmlPath = "/com/fr/web/core/dialog/pageSetup.html";
		WebUtils.writeOutTemplate(htmlPath, res, tmp);
	}
}
