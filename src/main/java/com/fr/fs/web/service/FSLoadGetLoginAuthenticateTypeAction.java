/*
 * Answers the "loginAuthenticateType" command by writing the configured authenticate type to the
 * response as it is, with no JSON wrapping and no privilege check.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		out.write(FSConfig.getInstance().getAuthenticateType());
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "loginAuthenticateType";
	}

}
