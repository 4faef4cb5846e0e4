/*
 * Serves the "fg_exp" command by rendering the bundled log-export report template as an embedded
 * reportlet in page mode, with an empty parameter map and no session needed.
 */
package com.fr.web.core.action2;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导出日志
 */
public class LogExportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fg_exp";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexp.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }
}
