package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.report.module.EngineModuleFactory;
import com.fr.script.Calculator;
import com.fr.script.RequestNameSpace;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.Weblet;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands each request to the service of its op parameter; errors go to the error handler.
 */
public class ReportDispatcher {

    /**
     * Keys are ops in lower case.
     */
    private static Map<String, Service> services = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * Registers services under their op (any case); a later one replaces an earlier one of the same op.
     */
    public static void registerGroupService(Service[] group) {
        // A null group registers nothing. A null element, or a null actionOP, throws.
        for (int i = 0; group != null && i < group.length; i++) {
            // For example, actionOP "FR_Report" is kept as "fr_report", so both op=fr_report and
            // op=FR_REPORT reach it.
            services.put(group[i].actionOP().toLowerCase(), group[i]);
        }
    }

    /**
     * Like an unknown cmd, an unknown op does nothing. While the service runs, the request is the thread's name space
     * (${servletURL} and the parameters in page templates and formulas).
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // Without an op, or with an unknown one, the request falls through to the template
        // branches below.
        Service service = op == null ? null : services.get(op.toLowerCase());
        // The name space is set before the try and cleared in finally, so a pooled thread never
        // carries a previous request's name space.
        Calculator.putThreadSavedNameSpace(new RequestNameSpace(req));
        try {
            if (service != null) {
                // Services are not put to the privilege filter here; refused() runs only when no
                // service matched. The sessionID may be null.
                service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
            } else if (refused(req, res)) {
                // the privilege filter in force refused the template; its vote has answered
            } else if (WebUtils.getHTTPRequestParameter(req, "reportlet") != null) {
                // a template to open: a registered generator's reportlet (ad hoc, schedule ...) or the template's own;
                // op (page, write, view ...) chooses how it is shown
                Weblet weblet = EngineModuleFactory.generateReportlet(WebUtils.getHTTPRequestParameter(req, "reportlet"));
                // A null weblet writes nothing.
                if (weblet != null) {
                    weblet.dealWeblet(req, res);
                }
            } else if (WebUtils.getHTTPRequestParameter(req, "formlet") != null) {
                // a form to open (the form module registers the formlet that reads it)
                Weblet weblet = (Weblet) StableFactory.createNewObject("TemplateFormlet",
                        new Object[]{WebUtils.getHTTPRequestParameter(req, "formlet")});
                if (weblet != null) {
                    weblet.dealWeblet(req, res);
                }
            }
        } catch (Exception e) {
            // Every exception is logged and then answered by the handler; none reaches the
            // servlet.
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        } finally {
            // The name space is cleared on every path, errors included.
            Calculator.putThreadSavedNameSpace(null);
        }
    }

    /**
     * For a template (reportlet or formlet), asks the privilege filter in force; without one anyone may open it.
     * A refusal is answered by its vote (the login page, or the page saying there is no privilege).
     */
    private static boolean refused(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        // && binds tighter than ||, so this is false when there is no filter, or when neither
        // reportlet nor formlet is given.
        if (filter == null || WebUtils.getHTTPRequestParameter(req, "reportlet") == null
                && WebUtils.getHTTPRequestParameter(req, "formlet") == null) {
            return false;
        }
        PrivilegeVote vote = filter.filter(req);
        // The vote answers before the result is read, for permitted requests as well as refused
        // ones.
        vote.action(req, res);
        return !vote.isPermitted();
    }
}
