/*
 * Serves the "data_ac_set" command without a session by rendering the adhocdata.html template with
 * a needTitle flag, which is false only when the request parameter equals "false", ignoring case.
 */
package com.fr.adhoc.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表格设置模块
 */
public class ADHOCSetDataAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String needTitle = req.getParameter("needTitle");
		Map parameterMap = new HashMap();
		// A missing parameter, or any other value, falls through to true.
		if("false".equalsIgnoreCase(needTitle)) {
			parameterMap.put("needTitle", new Boolean(false));
		} else {
			parameterMap.put("needTitle", new Boolean(true));
		}
		WebUtils.writeOutTemplate("/com/fr/adhoc/web/core/html/adhocdata.html", res, parameterMap);
	}

	public String getCMD() {
		return "data_ac_set";
	}

}
