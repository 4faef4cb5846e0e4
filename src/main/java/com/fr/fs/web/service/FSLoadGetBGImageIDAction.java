/*
 * Answers the "getBGImageID" command with a JSON object whose "id" field holds the configured
 * background image ID. It applies no privilege check of its own and closes the writer after one
 * write.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSLoadGetBGImageIDAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "getBGImageID";
	}

	@Override
	public void actionCMD(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		PrintWriter out = WebUtils.createPrintWriter(response);
		JSONObject jo = new JSONObject();
		jo.put("id", FSConfig.getInstance().getBgImageID4FS());
		out.write(jo.toString());
		out.flush();
		out.close();
	}
}
