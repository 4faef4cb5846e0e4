/*
 * Serves the mobile report page for an existing report session. It looks up the session, turns off
 * caching of the response, and renders the page template with a script snippet injected under the
 * mobile_action key. A missing session makes it return before any header is set. An IOException
 * from template rendering is logged rather than rethrown.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.stable.fun.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.reserve.ReportletDealWith;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileReportShowAction implements Service {
	public String actionOP() {
		return "mobile_reportshow";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        ReportSessionIDInfor infor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);

		if (infor == null){
			return;
		}
		
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
    	// A negative date puts Expires in the past, so clients treat the page as already stale.
    	res.setDateHeader("Expires", -10);
    	
		Map tplHash = new HashMap();
		tplHash.put("mobile_action", "this._createMobileMiniDown(); contentPane.noClossSession = true;");
		Map parameters = ReportWebUtils.context4PolicyPaneTpl(req, infor, infor.getActor(), tplHash);
		try {
			ReportletDealWith.dealWithPageTemplate(req, res, parameters, false, infor);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(),e);
		}

	}
}
