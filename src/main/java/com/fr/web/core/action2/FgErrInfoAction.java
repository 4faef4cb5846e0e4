/*
 * Renders the bundled template /com/fr/web/log/logerr_info.cpt as an embedded reportlet, using the
 * "nopage" actor and an empty parameter map, to answer the "fg_errinfo" command without a session.
 */
package com.fr.web.core.action2;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FgErrInfoAction extends ActionNoSessionCMD{
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logerr_info.cpt",
                ActorFactory.getActor("nopage"), Collections.EMPTY_MAP));
    }

    @Override
    public String getCMD() {
        return "fg_errinfo";
	}
}
