/*
 * For "sc_report_op_timemap", renders the built-in reportoptimemap.cpt template as an embedded
 * reportlet with the "page" actor, passing the chartTime request parameter as END_TIME.
 */
package com.fr.web.core.action2;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务器设置应用服务器图形
 * 
 *
 */
public class ReportOpTimeMapAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req,HttpServletResponse res) throws Exception{

        Map params = new HashMap();
        // String.valueOf turns a missing chartTime into the text "null" before trimming, so
        // END_TIME always holds a string.
        params.put("END_TIME", String.valueOf(WebUtils.getHTTPRequestParameter(req, "chartTime")).trim());
        
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet(
                        "/com/fr/web/platform/cpt/server/reportoptimemap.cpt",
                        ActorFactory.getActor("page"),
                        params));
	}
	
    public String getCMD() {
        return "sc_report_op_timemap";
    }
}
