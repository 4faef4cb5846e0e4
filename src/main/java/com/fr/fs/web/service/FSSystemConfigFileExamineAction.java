/*
 * Answers "configfile" with a JSON object describing the deployment. deploy_type joins two
 * localized texts, adding the "not-war" text in front when the environment is not pack-deployed,
 * and resource_path is the current environment's path.
 */
package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检查工具
 *
 */
public class FSSystemConfigFileExamineAction extends ActionNoSessionCMD{

	@Override
	public String getCMD() {
		return "configfile";
	}
	

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception{
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		Env env = FRContext.getCurrentEnv();
		// In a packed deployment the prefix is empty, so only the "war-deploy" text is sent.
		String deployType = env.isPackDeploy() ? "" : Inter.getLocText("not-war");
		jo.put("deploy_type", deployType + Inter.getLocText("war-deploy"));
		jo.put("resource_path", env.getPath());
		pw.print(jo);
		pw.flush();
		pw.close();
	}

}
