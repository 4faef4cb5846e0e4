/*
 * Handles a reportlet request once a session ID exists for it: the request is dropped silently
 * when no ID is found, and otherwise an optional pretreatment hook runs first. Request parameters
 * then choose between PDF printing, export, an offline page or an HTML page. dealWithPageHtml sets
 * no-cache headers, builds the template variable map and chooses between the edit template and
 * dealWithPageTemplate. That method adds locale, doctype and poly-report entries to the map, then
 * writes a debug, mobile or desktop page template, or a JSON reply for mobile-app requests from a
 * non-mobile browser.
 */
package com.fr.web.core.reserve;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.parameter.ParameterUI;
import com.fr.file.ExtraClassManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.parameter.ReportParameterAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.web.Browser;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.action.PDFPrintPrintAction;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reportlet 处理.
 */
public class ReportletDealWith {

    /**
     * Constructor.
     */
    private ReportletDealWith() {

    }

    /**
     * 获得前段的报表模板.
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @throws Exception
     *             异常
     */
    public static void dealWithReportlet(HttpServletRequest req, HttpServletResponse res, Weblet actor,
            boolean useClientCache) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, actor);

        // A null ID or one not registered with SessionDealWith ends the request with nothing
        // written to the response.
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }

        // The pretreatment hook runs only after the session is known to exist and before any
        // dispatch writes output.
        if (ExtraClassManager.getInstance().getPretreatment() != null) {
            ExtraClassManager.getInstance().getPretreatment().pretreat(req, res, sessionID);
        }

        // "format" takes precedence over isWriteOfflinePage and op: "pdfprint" goes to the print
        // action, and any other value is exported, with embedding on only when __embed__ is
        // exactly "true".
        if (WebUtils.getHTTPRequestParameter(req, "format") != null) {
            if (ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "format"), "pdfprint")) {
                PDFPrintPrintAction.dealWidthPrint(req, res);
            } else {
                ExportService.dealWithExport(req, res, sessionID, "true".equals(WebUtils.getHTTPRequestParameter(
                        req, "__embed__")));
            }
        } else if (WebUtils.getHTTPRequestParameter(req, "isWriteOfflinePage") != null) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            // The offline page receives the session ID inside a small object-literal string.
            OfflineUtils.offlineWrite(req, res, pw, "{sessionID:\"" + sessionID + "\"}");
        } else {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            // editModel is true only for op "edit". willPreCalculate is true only when client
            // caching is off and op is not one of edit, form, sheet, view or write. For example,
            // with caching off, op "write" gives false, while op "foo" or a blank op gives true.
            dealWithPageHtml(req, res, sessionID, ComparatorUtils.equals("edit", op),
                    !useClientCache
                            && (StringUtils.isBlank(op) || ComparatorUtils.equals("preview", op)
                                    || ComparatorUtils.equals("page", op) || !(ComparatorUtils.equals("edit", op)
                                    || ComparatorUtils.equals("form", op) || ComparatorUtils.equals("sheet", op)
                                    || ComparatorUtils.equals("view", op) || ComparatorUtils.equals("write", op))));
        }
    }

    /**
     * The embedded path skips the pretreatment hook and format dispatch, never uses edit mode, and
     * takes the pre-calculation flag from the wrapped actor.
     */
    public static void dealWithEmbeddedReportlet(HttpServletRequest req, HttpServletResponse res,
            EmbeddedTplReportlet actor) throws Exception {
        String sessionID = SessionDealWith.generateSessionID(req, res, actor);
        if (sessionID == null || !SessionDealWith.hasSessionID(sessionID)) {
            return;
        }
        dealWithPageHtml(req, res, sessionID, false, actor.getActor().willPreCalculate());
    }

    private static void dealWithPageHtml(HttpServletRequest req, HttpServletResponse res, String sessionID,
            boolean editModel, boolean willPreCalculate) throws Exception {
        // A session ID whose info cannot be found ends the request without output.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        // Edit mode and page mode build their template variables from different context builders.
        Map voMap = null;
        if (editModel) {
            voMap = ReportWebUtils.context4EditTpl(req, sessionIDInfor);
        } else {
            voMap = ReportWebUtils.context4PageTpl(req, sessionIDInfor);
        }

        /* 保证不缓存. */
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        // setDateHeader takes milliseconds since the epoch, so -10 sets a date in the past, which
        // marks the page as already expired.
        res.setDateHeader("Expires", HEAD_EXPIRES);

        // Failures while writing the template are logged here and not rethrown, so the caller
        // never sees them.
        try {
            if (editModel) {
                WebUtils.writeOutTemplate("/com/fr/view/web/html/edit.html", res, voMap);
            } else {
                dealWithPageTemplate(req, res, voMap, willPreCalculate, sessionIDInfor);
            }
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }
    }

    public static void dealWithPageTemplate(HttpServletRequest req, HttpServletResponse res, Map voMap,
            boolean willPreCalculate, ReportSessionIDInfor sessionIDInfor) throws Exception {
        // A fr_locale stored in the session wins over the request parameter. Either value is
        // escaped by encodeLocale before it reaches the template.
        String fr_locale = (String) sessionIDInfor.getParameterValue("fr_locale");
        if (StringUtils.isNotEmpty(fr_locale)) {
            voMap.put("__fr_locale__", encodeLocale(fr_locale));
        } else {
            voMap.put("__fr_locale__", encodeLocale(WebUtils.getHTTPRequestParameter(req, "fr_locale")));
        }
        if (needDocType(req, willPreCalculate)) {
            voMap.put("DOCTYPE", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" "
                    + "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
        }
        addPolyReportTag(sessionIDInfor, voMap);
        // Any value of __isdebug__, even an empty one, selects the debug template and skips every
        // mobile and desktop branch below.
        if (req.getParameter("__isdebug__") != null) {
            WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html", res, voMap);
            return;
        }
        if (Browser.resolve(req).isMobile()) {
            if (sessionIDInfor == null) {
                return;
            }
            if (WebUtils.isMobileAPPRequest(req)) {
                // The session is marked as coming from the mobile app before any of the mobile
                // templates is chosen.
                req.getSession(true).setAttribute("__mobileapp__", "true");// 用于给mobileapp放行
                ReportParameterAttr att = getReportParameterAttr(sessionIDInfor);
                Object __pi__ = voMap.get("__pi__");
                // The parameter-window template is used when __pi__ is absent or not "false", the
                // workbook has parameter attributes, the feature is supported, the window is set
                // to show, and a parameter UI exists.
                if ((__pi__ == null || !"false".equalsIgnoreCase(__pi__.toString())) && att != null) {
                    ParameterUI pui = att.getParameterUI();
                    if (VT4FR.PARAMETER_INTERFACE.support() && att.isShowWindow() && pui != null) {
                        WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_noscale.html", res, voMap);
                        return;
                    }
                }
                // Without a parameter window, the actor decides between the no-minimum-scale
                // template and the default mobile template.
                if (sessionIDInfor.getActor().shouldNotBeScale()) {
                    WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_nominscale.html", res, voMap);
                } else {
                    WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage.html", res, voMap);
                }
            } else {
                WebUtils.writeOutTemplate("/com/fr/web/mobile/core/mpage_browseronly.html", res, voMap);
            }
        } else {
            // A mobile-app request from a non-mobile browser gets JSON instead of HTML: the
            // session ID, plus a parameter object sized 200 by 400 that the parameter UI fills in
            // when present.
            if (WebUtils.isMobileAPPRequest(req)) {
                PrintWriter pw = WebUtils.createPrintWriter(res);
                JSONObject json = new JSONObject();
                json.put("sessionid", sessionIDInfor.getSessionID());
                ReportParameterAttr att = getReportParameterAttr(sessionIDInfor);
                if (att != null) {
                    JSONObject parameterjson = new JSONObject();
                    json.put("parameter", parameterjson);
                    parameterjson.put("width", 200);
                    parameterjson.put("height", 400);
                    ParameterUI pui = att.getParameterUI();
                    if (pui != null) {
                        pui.excutedFormJS(new ReportRepositoryDeal(req, sessionIDInfor), parameterjson);
                    }
                }
                pw.print(json);
                pw.flush();
                pw.close();
                return;
            }
            WebUtils.writeOutTemplate("/com/fr/web/core/page.html", res, voMap);
        }
    }

    /**
     * Puts isPoly="true" into the map as soon as the first report that is not an element-case
     * report is found. Any exception, such as a null workbook, is swallowed and leaves the map
     * unchanged.
     */
    private static void addPolyReportTag(ReportSessionIDInfor sessionIDInfor, Map voMap) {
        try {
            TemplateWorkBook wb = sessionIDInfor.getWorkBookDefine();
            for (int i = 0; i < wb.getReportCount(); i++) {
                if (!wb.getReport(i).isElementCaseReport()) {
                    voMap.put("isPoly", "true");
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private static String encodeLocale(String locale) {
        if (locale == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(locale.length());
        for (int i = 0; i < locale.length(); i++) {
            char c = locale.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * A __quirksie__ value of "true" or "false" (any case) forces the answer, and any other value
     * falls through. Otherwise the doctype is emitted unless the page pre-calculates and the
     * browser requires the HTML type check; for example, pre-calculation plus a checking browser
     * gives false.
     */
    private static boolean needDocType(HttpServletRequest req, boolean willPreCalculate) {
        String __quirksie__ = WebUtils.getHTTPRequestParameter(req, "__quirksie__");
        if (__quirksie__ != null) {
            if (__quirksie__.equalsIgnoreCase("true")) {
                return true;
            } else if (__quirksie__.equalsIgnoreCase("false")) {
                return false;
            }
        }

        return !willPreCalculate || !Browser.resolve(req).shouldCheckHTMLType();
    }

    private static final int HEAD_EXPIRES = -10;
    @SuppressWarnings("unused")
    private static final int DEFAULT_VIEWPORT_WIDTH = 980;

    /**
     * Returns null when the session has no workbook definition, so callers must check for null
     * before reading the parameter UI.
     */
    private static ReportParameterAttr getReportParameterAttr(ReportSessionIDInfor sessionIDInfor) {
        return sessionIDInfor.getWorkBookDefine() == null ? null : sessionIDInfor.getWorkBookDefine()
                .getReportParameterAttr();
    }
}
