/*
 * Answers the fg_get_config command without a session by writing the log recording switches as one
 * JSON object.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取日志记录配置
 */
public class FgGetConfigAction extends ActionNoSessionCMD {
	
	public String getCMD() {
		return "fg_get_config";
	}
	  public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			  throws Exception {
		  JSONObject jo = buildLogConfigJson();
		  
		  PrintWriter pw = WebUtils.createPrintWriter(res);
		  jo.write(pw);
		  pw.flush();
		  pw.close(); 
	}
	private JSONObject buildLogConfigJson() throws Exception{
		LogConfig logConfig = ConfigManager.getInstance().getLogConfig();
		// When no log configuration is stored, the switches come from a freshly constructed
		// LogConfig instead of failing.
		if(logConfig == null){
			logConfig = new LogConfig();
		}
		JSONObject res = new JSONObject();
		res.put("exe", logConfig.isRecordExe4page());
		res.put("exp", logConfig.isRecordExp());
		res.put("prt", logConfig.isRecordPrt());
		res.put("err", logConfig.isRecordErr());
		// Unlike the other four keys, rdok is read from the current logger rather than from the
		// log configuration.
		res.put("rdok", FRContext.getLogger().isRecordOK());
		return res;
	}

}
