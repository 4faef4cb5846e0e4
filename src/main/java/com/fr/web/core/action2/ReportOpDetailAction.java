/*
 * Shows the report operation detail for "sc_report_op_detail". The START_TIME and END_TIME request
 * parameters are passed unchanged as report parameters to a bundled template, which is rendered as
 * an embedded reportlet in view mode without a session.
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

public class ReportOpDetailAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map parameterMap = new HashMap();
        // A missing parameter is stored as a null value, which HashMap allows.
        parameterMap.put("START_TIME", WebUtils.getHTTPRequestParameter(req, STARTTIME));
        parameterMap.put("END_TIME", WebUtils.getHTTPRequestParameter(req, ENDTIME));
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopdetail.cpt", ActorFactory.getActor("view"), parameterMap));
    }

    public String getCMD() {
        return "sc_report_op_detail";
    }

    private static final String STARTTIME = "START_TIME";

    private static final String ENDTIME = "END_TIME";

}
