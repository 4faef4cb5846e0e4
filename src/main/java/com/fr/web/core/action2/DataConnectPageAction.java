/*
 * Serves the data connection panel for the "pm_data_connect" command by rendering a fixed HTML
 * template from the classpath into the response; no report session is needed.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据连接面板显示.
 */
public class DataConnectPageAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		WebUtils.dealWithTemplate(
				"/com/fr/web/platform/html/frplatform_dataconnect.html", res);
	}

	public String getCMD() {
		return "pm_data_connect";
	}
}
