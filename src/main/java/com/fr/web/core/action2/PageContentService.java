package com.fr.web.core.action2;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面内容服务
 *
 */
public class PageContentService implements Service {
	/**
	 * 服务的op
	 * @return page_content
	 */
	public String actionOP() {
		return "page_content";
	}

	/**
	 * 向response写入页面内容
	 * @param req 请求
	 * @param res 响应
	 * @param op   op
	 * @param sessionID  sessionID
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		// Initialization runs before every page write. The op argument is not used here.
		PageContextInitializer.initialize();
		PageReportWriter.getInstance().writeReportPage(sessionID, req, res);
	}

}
