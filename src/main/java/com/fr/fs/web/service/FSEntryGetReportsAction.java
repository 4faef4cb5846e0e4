/*
 * Answers the "getreports" command by streaming the templates under "reportlets" through a
 * FilterTreeComboData. The user must hold at least one of three privileges: the privilege module,
 * report manager module or schedule module privilege. The "file" request parameter filters the
 * template types.
 */
package com.fr.fs.web.service;

import com.fr.form.data.FilterTreeComboData;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 取得分类中的报表列表
 *
 */
public class FSEntryGetReportsAction extends ActionNoSessionCMD {
	public String getCMD() {
		return "getreports";
	}

	public void actionCMD(final HttpServletRequest req, final HttpServletResponse response) throws Exception {
		long suID = ServiceUtils.getCurrentUserID(req);
		if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(suID) && 
				!ModuleControl.getInstance().hasReportManagerModulePrivilege(suID) &&
				!ModuleControl.getInstance().hasScheduleModulePrivilege(suID)) {
			throw new NoPrivilegeException();
		}

		String type = WebUtils.getHTTPRequestParameter(req, "file");
		// A missing or empty "file" parameter falls back to both cpt and frm templates, given as
		// one comma-separated value.
		if(StringUtils.isEmpty(type)) {
			type = "cpt,frm";
		}

		final IdGenerator id = new IdGenerator();
		// Copied into a final local so the anonymous subclass below can capture it, since type
		// itself is reassigned and cannot be.
		final String file = type;

		// 获取模板列表
		FilterTreeComboData ftc = new FilterTreeComboData(){
			protected JSONArray getJSONData() {
				return ReportWebUtils.getAllReportletsOfCurrentEnv("reportlets", id, file);
			}
		};

		ftc.process(req, response);
	}
}
