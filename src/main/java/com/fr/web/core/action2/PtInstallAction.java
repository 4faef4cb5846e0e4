package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 安装请求，返回空内容
 */ 
public class PtInstallAction extends ActionNoSessionCMD {

	/**
	 * 执行行为
	 * @param req         请求
	 * @param res         响应
	 * @throws Exception  发生IO异常或其它异常时抛出
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
	throws Exception{
		// Always sends an empty body. The request only needs to succeed.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.write("");
		pw.flush();
		pw.close();
	}
	
	 /**
	  * 返回cmd值
	  * @return cmd值
	  */
	public String getCMD() {
		return "pt_install";
	}
}
