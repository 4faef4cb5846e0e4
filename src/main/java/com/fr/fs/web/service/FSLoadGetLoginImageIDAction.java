/*
 * Answers the "getLoginImageID" command with a JSON object whose "id" field holds the configured
 * login image ID. It works like the background image action but reads the login image setting
 * instead.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到登录入口使用的背景图片ID
 * 
 */
public class FSLoadGetLoginImageIDAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getLoginImageID";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		jo.put("id", FSConfig.getInstance().getLoginImageID4FS());
		out.write(jo.toString());
		out.flush();
		out.close();
	}
}
