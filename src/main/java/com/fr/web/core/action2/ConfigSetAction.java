/*
 * Applies server settings posted from the configuration page, but only after an optimistic version
 * check. The posted fr_platform_version must equal PlatformVersion.version. On a match, the shared
 * version moves to the current time, so another client still holding the old number is refused
 * with -1 and nothing is changed. The action then writes charset, servlet mapping, gzip, licence
 * lock, print popups, log level and the active printer list into ConfigManager. It persists that
 * through the current Env and replies "success" or an error message.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 修改配置.
 */
public class ConfigSetAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		
		// A missing or non-numeric version makes parseLong throw before any setting is touched.
		long version = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));

		if (PlatformVersion.version == version){
			PlatformVersion.version = (new Date()).getTime();
		}else {
			pw.print(-1);
			pw.flush();  
			pw.close();
			return;
		}
		
		String result = "success";
		try {
			ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(req, "serverCharSet"));
			ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(req, "serverletMapping"));
			ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isSupportGzip")));
			ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isLicUseLock")));
			
			ConfigManager.getInstance().setPopupFlashPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupFlashPrintSetting")));
			ConfigManager.getInstance().setFitPaper(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isFitPaper")));
			ConfigManager.getInstance().setPopupPdfPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupPdfPrintSetting")));
			ConfigManager.getInstance().setPopupAppletPrintSetting(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "isPopupAppletPrintSetting")));
			// Level.parse accepts names such as "INFO" or "SEVERE", or an integer string. An
			// unknown value throws IllegalArgumentException, which the JSONException handler below
			// does not catch.
			Level log_level = Level.parse(WebUtils.getHTTPRequestParameter(req, "serverLogLevel"));
			ConfigManager.getInstance().setServerLogLevel(log_level);
			FRContext.getLogger().setLogLevel(log_level);
			String serverActivePrinterListValue = WebUtils.getHTTPRequestParameter(req, "serverActivePrinterList");
			String[] activePrinters = new String[0];
			// The list arrives with a trailing comma: "P1,P2," becomes "P1,P2" and then
			// {"P1","P2"}. An empty string leaves no active printers.
			if(!serverActivePrinterListValue.equals("")){ //判空
				serverActivePrinterListValue = serverActivePrinterListValue.substring(0, serverActivePrinterListValue.length()-1);  //截掉最后一个 ,
				activePrinters = serverActivePrinterListValue.split(","); 
			}
			ReportWebAttr webAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
			if (webAttr == null){
		        webAttr = new ReportWebAttr();
		        ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, webAttr);  
		     }
			// A new Printer is built each time, so the posted list replaces the previous active
			// printers rather than being merged with them.
			Printer printer = new Printer();
			webAttr.setPrinter(printer);
			printer.setPrinters(activePrinters);
			
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			result = e.getMessage();
		}
		
        pw.write(result);
		pw.flush();  
		pw.close();
	}

	@Override
	public String getCMD() {
		return "sc_configattr_set";
	}

}
