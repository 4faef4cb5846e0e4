/*
 * Answers the "getLoginTitle" command with the configured login title as plain text, writing an
 * empty body when no title is set.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetLoginTitleAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		String title = FSConfig.getInstance().getRealLoginTitle4FS();
		// PrintWriter.write(String) throws NullPointerException on null, so an unset title becomes
		// an empty body.
		out.write(title == null ? "" : title);
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "getLoginTitle";
	}

}
