/*
 * Answers get_fp_installpath with the absolute URL of the print plugin installer chosen for the
 * browser. If that file is missing under the web report path, it logs an error and writes nothing.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 取得打印插件路径
 */
public class PrintPluginPathAction extends ActionNoSessionCMD {
	
	public PrintPluginPathAction() {
		
	}


	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// The session is looked up from the sessionID parameter; the repository built from it
		// decides which install path the config returns.
		ReportSessionIDInfor sessionID = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
		ReportRepositoryDeal repository = new ReportRepositoryDeal(req, sessionID, 96);//96为浏览器类型
		String webroot = FRContext.getCurrentEnv().getWebReportPath();
		String installpath = ConfigManager.getInstance().getFlashInstallPath(repository);//根据浏览器类型取得打印插件路径
		File printpath = new File(webroot + installpath);
		if (!printpath.exists()) {//不存在则记录错误
			FRContext.getLogger().error(Inter.getLocText("NS_print_plugin"));
		} else {
			// Joins scheme, host, port and context path with the install path, turning platform
			// separators into slashes, e.g. \print\setup.exe becomes /print/setup.exe.
			String connection = req.getScheme()+"://"+req.getServerName()+":"+req.getServerPort()+req.getContextPath()+installpath.replace(File.separatorChar, '/');
			writer.write(connection);//输出插件地址
		}
		
		writer.flush();
		writer.close();
	}


	public String getCMD() {
		return "get_fp_installpath";
	}

}
