/*
 * Serves the "sc_loginboardview" command without a session. It builds an embedded form from the
 * fixed LoginUI.frm path and renders it through ReportletUtils.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以内嵌表单的方式展示登录页面.
 */
public class LoginBoardViewAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		// The form path is a constant, not a request value, so every call shows the same login
		// form.
		ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/weblet/LoginUI.frm"));

	}

	public String getCMD() {
		return "sc_loginboardview";
	}
}
