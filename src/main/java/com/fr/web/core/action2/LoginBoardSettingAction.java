/*
 * Serves sc_loginboardsetting by rendering the embedded login board settings form, loaded from a
 * classpath path, through the weblet handler.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打开登录面板设置表单
 */
public class LoginBoardSettingAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/loginboardsetting.frm"));
	}

	@Override
	public String getCMD() {
		return "sc_loginboardsetting";
	}
}
