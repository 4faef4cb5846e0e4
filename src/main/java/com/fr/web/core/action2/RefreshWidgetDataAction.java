/*
 * Under "refresh_w_data", recalculates the chosen report of a session and returns the recalculated
 * cells as JSON. The shape is {"success":true,"array":[{"col","row","cv"},...]}, or
 * {"error":message} if building the output fails.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.base.ResultFormula;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.cell.CellElement;
import com.fr.report.report.ECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新单元格扩展组件数据实现类
 */
public class RefreshWidgetDataAction implements ActionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		// 过期处理
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		// 当前正常执行的报表实例.
		ECReport reportCC = (ECReport)sessionIDInfor.getReport2Show(WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0));		
		// The report index comes from "reportIndex", defaulting to 0, and recalculation uses the
		// session's execute parameters. Exceptions from the lookup, the cast or recalculate occur
		// before the try, so they propagate instead of producing an error JSON.
		List elements = ((AbstractResECWorkSheet) reportCC).recalculate(reportCC, sessionIDInfor.getParameterMap4Execute(), true);
		
		// 输出json
		PrintWriter ureq = WebUtils.createPrintWriter(res);
		try {
			JSONArray array = new JSONArray();
			for(int i = 0, len = elements.size(); i < len; i++) {
				CellElement ce = (CellElement)elements.get(i);
				JSONObject jo = new JSONObject();
				jo.put("col", ce.getColumn());
				jo.put("row", ce.getRow());
				
				Object cv = ce.getValue();
				// A ResultFormula is replaced by its computed result, so the client receives the
				// value rather than the formula.
				if (cv instanceof ResultFormula) {
					cv = ((ResultFormula)cv).getResult();
				}
				jo.put("cv", WebUtils.object2JSONable(cv));
				
				array.put(jo);
			}
			JSONObject res1 = new JSONObject();
			res1.put("success", true);
			res1.put("array", array);
			
			res1.write(ureq);
			
		} catch(Exception ex) {
			// Failures while building or writing the JSON are logged and reported to the client as
			// {"error": message}.
			FRContext.getLogger().error(ex.getMessage(), ex);
			JSONObject res1 = new JSONObject();
			res1.put("error", ex.getMessage());
			
			res1.write(ureq);
		}
		// Shared by both branches, so the writer is flushed and closed after either reply.
		ureq.flush();
		ureq.close();
	}
	
	public String getCMD() {
		return "refresh_w_data";
	}	
}
