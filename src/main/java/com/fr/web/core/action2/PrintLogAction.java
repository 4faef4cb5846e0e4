/*
 * Handles "fg_prt" by rendering the bundled log template logprt.cpt to the response as an embedded
 * reportlet, in page view and with no parameters.
 */
package com.fr.web.core.action2;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

public class PrintLogAction extends ActionNoSessionCMD {
	public void actionCMD(javax.servlet.http.HttpServletRequest req,javax.servlet.http.HttpServletResponse res) throws java.lang.Exception {
    	ReportletDealWith.dealWithEmbeddedReportlet(req, res,
    			ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logprt.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }
    public String getCMD() {
        return "fg_prt";
    }
}
