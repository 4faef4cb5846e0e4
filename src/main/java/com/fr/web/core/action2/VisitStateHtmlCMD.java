/*
 * Shows the visit state page by rendering the bundled visitstate.cpt template as an embedded
 * reportlet, with the page actor and an empty parameter map. The response is produced entirely by
 * ReportletDealWith, and no session is needed.
 */
package com.fr.web.core.action2;

import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 进入到访问状态界面
 */
public class VisitStateHtmlCMD extends ActionNoSessionCMD{

    /**
     * 返回命令
     * @return 返回命令
     */
    public String getCMD() {
        return "sc_visitstatehtml";
    }

    /**
     * 处理web交互的行为
     * @param req  请求
     * @param res  返回相应
     * @throws Exception 抛出IO异常
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/visitstate.cpt", ActorFactory.getActor("page"), java.util.Collections.EMPTY_MAP));
    }
}
