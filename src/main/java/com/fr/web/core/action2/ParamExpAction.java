/*
 * Handles fg_param_exp by rendering a fixed bundled template as an embedded reportlet with the
 * "page" actor and no parameters, and leaves the request and response to ReportletDealWith.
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
 * 用户填写参数以及选择报表模板导出模板
 *
 */
public class ParamExpAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(request, response,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/log/logexp_param.cpt", ActorFactory.getActor("page"), Collections.EMPTY_MAP));
    }

    public String getCMD() {

        return "fg_param_exp";
    }
}
