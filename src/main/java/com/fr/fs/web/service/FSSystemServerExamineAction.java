/*
 * Answers "server" with the JVM's maximum heap in MB when it is below 512 MB, setting memory to
 * false and giving both the current and the ideal size; at or above 512 MB the reply is an empty
 * JSON object.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器使用内存检查
 *
 */
public class FSSystemServerExamineAction extends ActionNoSessionCMD{
	
	private long MEMORYSIZE = 512;
	
	private int byteofkb = 1024;

	@Override
	public String getCMD() {
		return "server";
	}
	
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		//获取系统最大可用内存
		long returnMemory = ((Runtime.getRuntime()).maxMemory()) / byteofkb / byteofkb;
		if(returnMemory < MEMORYSIZE){
			jo.put("memory", false);
			jo.put("currentMemory", returnMemory);
			jo.put("idealMemory", MEMORYSIZE);
		}
		pw.print(jo);
		pw.flush();
		pw.close();		
	}

}
