/*
 * Turns login results into JSONP replies. The callback parameter names a function that receives a
 * status object, and on success that object also carries the target url.
 */
package com.fr.web.core.action2;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录
 */
public class SsoAction extends LoginAction {

	@Override
	protected void writeLoginFailure(HttpServletRequest req, PrintWriter pw) {
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		// 回调名只保留标识符字符
		callback = callback == null ? null : callback.replaceAll("[^\\w.$]", "");
		pw.println(callback + "(" + "{\"status\":\"fail\"}" + ")");
		pw.flush();
		pw.close();
	}
	
	@Override
	protected void redirectAfterLogin(HttpServletRequest req, HttpServletResponse res, PrintWriter pw, String url, boolean onlyOneUrl) throws Exception{
		String callback = WebUtils.getHTTPRequestParameter(req, "callback");
		// 回调名只保留标识符字符
		callback = callback == null ? null : callback.replaceAll("[^\\w.$]", "");
		pw.println(callback + "(" + "{\"status\" : \"success\",\"url\" : \"" + url + "\"}" + ")");
		pw.flush();
		pw.close();
	}
	
	/**
	 * 返回cmd值
	 * @return cmd值
	 */
	public String getCMD() {
		return "sso";
	}
}
