/*
 * Answers the "getLoginUrl" command with the configured login URL as plain text.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表运行初始加载得到登录URL地址
 */
public class FSLoadGetLoginUrlAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getLoginUrl";
	}

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String url = FSConfig.getInstance().getLoginUrl4FS();
		// Unlike the title action, a missing URL is sent as the literal text "null", so clients
		// must treat that string as no URL.
		out.write(url == null ? "null" : url);

		out.flush();
		out.close();
	}
}
