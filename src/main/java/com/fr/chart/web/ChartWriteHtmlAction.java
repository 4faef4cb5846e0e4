/*
 * Serves the "writer_out_html" command. After checking the session, it looks up the chart data
 * stored for that session under the request's chartID. It then writes a chosen subset of that map,
 * plus the chartID itself, to the response as one JSON object.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartWebSource;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartWriteHtmlAction implements ActionCMD {
	/**
	 * Return CMD name
	 * @return String
	 */
	public String getCMD() {	
		return "writer_out_html";
	}
	
	/**
	 * Action difference cmd
	 * 
	 * @param req    HttpServletRequest
	 * @param res    HttpServletResponse
	 * @param decodestr   session ID
	 * @throws Exception
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String decodestr) throws Exception {
		
		// An unknown or expired session ends the request through the error handler before any
		// chart lookup, so this action writes no chart data.
		if(SessionDealWith.getSessionIDInfor(decodestr)==null){
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \""+decodestr+"\" time out.");
			return;
		}
		
		String chartID = WebUtils.getHTTPRequestParameter(req, "chartID");
	
		Map chartObjectMap = (Map) ChartWebSource.getChartSource(decodestr, chartID);

		// When no chart is stored for this session and chartID, the response body is left empty.
		if (chartObjectMap != null) {

			try{
			
	    	 	JSONObject jo = new JSONObject();
	    	 	jo.put("chartAttr",chartObjectMap.get("chartAttr"));
	    	 	jo.put("dependence",chartObjectMap.get("dependence"));
	    	 	jo.put("autoRefreshTime",chartObjectMap.get("autoRefreshTime"));
	    	 	jo.put("actionModel",chartObjectMap.get("actionModel"));
	    	 	jo.put("chartID",chartID);
	    	 	jo.put("canvasInfo",chartObjectMap.get("canvasInfo"));
	    	 	jo.put("canvasCount", chartObjectMap.get("canvasCount"));
	    	 	jo.put("sheetIndex",chartObjectMap.get("sheetIndex"));
	 		
	 			PrintWriter pw = WebUtils.createPrintWriter(res);
				pw.print(jo);
				pw.flush();
				pw.close();
			}catch(IOException ex){
				// Only I/O failures while writing are logged here. Other exceptions leave the
				// method through its throws clause.
				FRContext.getLogger().error(ex.getMessage(),ex);
			}
		}

	}
}
