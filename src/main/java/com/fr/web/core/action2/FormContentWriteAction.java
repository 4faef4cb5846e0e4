/*
 * Handles write_f_content by passing the request, response and session id unchanged to
 * BaseFactory's content writer, whose formWriteContentAction produces the whole response.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseFactory;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单填报内容输出
 */
public class FormContentWriteAction implements ActionCMD {
	
	public String getCMD() {
		return "write_f_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
		 BaseFactory.createContentWriter().formWriteContentAction(req, res, sessionID);
	}
}
