/*
 * Base weblet for reports: subclasses supply the template through createReport.
 * createSessionIDInfor builds the report session from that template, the title parameters, an
 * actor chosen from the request and the request's authentication. dealWeblet passes the request to
 * ReportletDealWith.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.reserve.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表级最基础的Weblet.
 */
public abstract class Reportlet implements Weblet {

    @Override
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionIDInfo, Map parameterMap) throws WebletException {
        // The template is built first from the wrapped request; reportletTitle may be absent,
        // leaving the web title null.
        TemplateWorkBook tpl = createReport(AbstractReportletRequest.getInstance(req));
        String webTitle = WebUtils.getHTTPRequestParameter(req, "reportletTitle");
        String bookPath = WebUtils.getReportTitleFromRequest(req);
        Actor actor = createActor(req);
        Authentication au = AuthenticationFactory.exAuth4CommonAccess(req);
        return new ReportSessionIDInfor(sessionIDInfo, parameterMap, tpl, webTitle, bookPath, actor, au);
    }

    /**
     * 生成actor
     *
     * @param req 请求
     */
    protected Actor createActor(HttpServletRequest req) {
        // __bypagesize__=false forces "nopage" whatever op says; otherwise op is used, or "page"
        // when it is empty. For example, op=write&__bypagesize__=false gives "nopage".
        String panelType = WebUtils.getHTTPRequestParameter(req, "op");
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
            panelType = "nopage";
        } else {
            panelType = StringUtils.isNotEmpty(panelType) ? panelType : "page";
        }

        return ActorFactory.getActor(panelType);
    }

    /**
     * 根据请求生成报表模板
     *
     * @param req HTTP请求
     * @return 报表模板
     * @throws WebletException Weblet异常.
     */
    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    public boolean isSessionOccupy() {
        return true;
    }

    public void dealWeblet(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ReportletDealWith.dealWithReportlet(request, response, this, false);
    }
}
