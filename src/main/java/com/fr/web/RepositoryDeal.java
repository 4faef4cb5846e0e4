package com.fr.web;

import com.fr.base.FRContext;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.Inter;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * What writing a page for one request needs: the request, its session, the browser, the servlet
 * URL and the resolution. Objects the page refers to (images, widget data) are checked out here
 * and get a URL the browser fetches them from.
 */
public class RepositoryDeal implements Repository {

    /**
     * The resolution ReportRepositoryDeal uses when it is given none.
     */
    protected static final int DEFAULT_RESOLUTION = 96;

    protected HttpServletRequest req;
    protected SessionIDInfor sessionIDInfor;
    protected int resolution;
    private Browser browser;
    private Calculator calculator;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public RepositoryDeal(HttpServletRequest req, String sessionID, int resolution) {
        // The lookup marks a live session as used now. A missing, unknown or timed-out id leaves
        // sessionIDInfor null.
        this(req, SessionDealWith.getSessionIDInfor(sessionID), resolution);
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public BrowserProvider getBrowser() {
        // The browser is resolved from the request once and then kept for the rest of this
        // request.
        if (browser == null) {
            browser = Browser.resolve(req);
        }
        return browser;
    }

    /**
     * Keeps the object for the browser and gives the URL to fetch it: an image is kept as a PNG
     * attachment of the session; any other object is a widget, whose data this session's
     * op=fr_report cmd=getdata answers (a JSON object is the place of a cell's widget, sent as
     * its location; any other object the widget name). requestUUID names what is checked out.
     */
    public String checkoutObject(Object object, String requestUUID) {
        return checkoutObject(object, requestUUID, false);
    }

    public String checkoutObject(Object object, String requestUUID, boolean controller) {
        if (object instanceof Image) {
            return checkoutImage((Image) object);
        }
        // For example, servlet URL /WebReport/ReportServer, session 123 and widget name "w 1" give
        // /WebReport/ReportServer?op=fr_report&cmd=getdata&sessionID=123&widgetname=w+1.
        StringBuilder sb = new StringBuilder(getServletURL());
        sb.append("?op=fr_report&cmd=getdata");
        // Without a session, the URL carries no sessionID.
        if (getSessionID() != null) {
            sb.append("&sessionID=").append(encode(getSessionID()));
        }
        if (object instanceof JSONObject) {
            sb.append("&location=").append(encode(object.toString()));
        } else if (object != null) {
            sb.append("&widgetname=").append(encode(object.toString()));
        }
        return sb.toString();
    }

    private String checkoutImage(Image image) {
        // Each checkout gets a new random id, so the same image checked out twice becomes two
        // attachments.
        String id = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, "png", out);
        AttachmentSource.putAttachment(id, new Attachment(id, "image", id + ".png", out.toByteArray()));
        // The id is recorded on the session only when there is one; otherwise the attachment is
        // held only by AttachmentSource.
        if (sessionIDInfor != null) {
            sessionIDInfor.addImageID(id);
        }
        return getServletURL() + "?op=fr_attach&cmd=get_attachment&id=" + id;
    }

    private static String encode(String s) {
        try {
            // Null is encoded as the empty string. Every JVM supports UTF-8, so the catch is not
            // reached in practice.
            return URLEncoder.encode(s == null ? StringUtils.EMPTY : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public String getServletURL() {
        // Without a request the servlet URL is empty, so every URL made here is relative and
        // starts with "?".
        return req == null ? StringUtils.EMPTY : WebUtils.createServletURL(req);
    }

    public String getSessionID() {
        return sessionIDInfor == null ? null : sessionIDInfor.getSessionID();
    }

    public HttpServletRequest getHttpServletReques() {
        return req;
    }

    /** The locale text of the key in the request's language. */
    public String i18n(String key) {
        // Without a request, the server's locale is used.
        Locale locale = req == null ? FRContext.getLocale() : req.getLocale();
        return Inter.getLocText(key, locale);
    }

    /** The calculator of the session (its parameters and variables), made once for this request. */
    public CalculatorProvider getCalculator() {
        if (calculator == null) {
            // Without a session the calculator is a fresh one. Either way it is made once and kept
            // for this request.
            calculator = sessionIDInfor == null ? Calculator.createCalculator()
                    : sessionIDInfor.createSessionCalculator(req, null);
        }
        return calculator;
    }

    public int getResolution() {
        return resolution;
    }

    /** The parameters the session's template runs with. */
    public Map getReportParameterMap() {
        // Without a session, each call returns a new empty map.
        return sessionIDInfor == null ? new HashMap() : sessionIDInfor.getParameterMap4Execute4Consisent();
    }
}
