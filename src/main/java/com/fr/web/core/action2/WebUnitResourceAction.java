/*
 * Answers the sessionless "unit_resource" operation. It prints the web unit manager's list of test
 * files joined with commas, then flushes and closes the writer.
 */
package com.fr.web.core.action2;

import com.fr.stable.StableUtils;
import com.fr.web.core.reserve.NoSessionIDService;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试页请求的资源
 * 
 *
 */
public class WebUnitResourceAction extends NoSessionIDService {
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// 获取返回的Writer
	    PrintWriter writer = WebUtils.createPrintWriter(res) ;
		// The files are written as one comma-separated line; for example, a.js and b.js become
		// "a.js,b.js".
		writer.print(StableUtils.join(WebUnitManager.getInstance().getFiles4WebUnitTest(), ","));
        
        writer.flush();
        writer.close();
	}

	@Override
	public String actionOP() {
		// Operation value this service answers to.
		return "unit_resource";
	}
}
