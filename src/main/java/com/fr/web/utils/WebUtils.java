package com.fr.web.utils;

import com.fr.base.ConfigManager;
import com.fr.base.TemplateUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.Primitive;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Helpers for requests and responses.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * The request parameter of that name, its CJK escapes decoded; null when there is none.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        // req must not be null. For a parameter given several times, getParameter yields the first
        // value.
        String value = req.getParameter(name);
        return value == null ? null : CodeUtils.cjkDecode(value);
    }

    /**
     * A writer of an HTML answer (or of the type already set) in the server's charset.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ConfigManager.getInstance().getServerCharset());
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        // a type the caller has set (text/css, text/javascript ...) stays, in the writer's charset
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + charset);
        } else {
            res.setCharacterEncoding(charset);
        }
        // Writes through getOutputStream, so getWriter must not have been called on this response,
        // or the servlet container throws IllegalStateException.
        return new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
    }

    /**
     * Writes the page template at that class path with its ${...} variables filled from map.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        writer.print(TemplateUtils.renderTemplate(resource, map));
        writer.flush();
        // Closing also closes the response's output stream, so nothing can be written after this.
        writer.close();
    }

    /**
     * A map that holds the request's sessionID parameter.
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) {
        Map map = new HashMap();
        // The key is present even when the request has no sessionID; its value is then null.
        map.put("sessionID", getHTTPRequestParameter(req, "sessionID"));
        return map;
    }

    /**
     * The request parameter of that name as an int; 0 when it is missing or not a number.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        return getHTTPRequestIntParameter(req, name, 0);
    }

    /**
     * The request parameter of that name as an int (a decimal is cut to its whole part); the default
     * when it is missing or not a number.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getHTTPRequestParameter(req, name);
        if (value == null) {
            return defaultValue;
        }
        // Trimmed, so " 7 " gives 7.
        value = value.trim();
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                // A decimal is cut toward zero: "12.9" gives 12, "-3.9" gives -3 and "1e3" gives
                // 1000. A value past the int range clamps, e.g. "1e20" gives Integer.MAX_VALUE.
                double d = Double.parseDouble(value);
                // NaN would cast to 0 and infinity to an int limit, so the default is given
                // instead.
                return Double.isNaN(d) || Double.isInfinite(d) ? defaultValue : (int) d;
            } catch (NumberFormatException e2) {
                return defaultValue;
            }
        }
    }

    /**
     * The page number the request asks for (parameter pn), 1 when it names none.
     */
    public static int receivePageNumber(HttpServletRequest req) {
        // "2" gives 2; a missing or unreadable pn gives 1.
        return getHTTPRequestIntParameter(req, "pn", 1);
    }

    /**
     * The path of the template the request names (parameter reportlet), or null.
     */
    public static String getReportTitleFromRequest(HttpServletRequest req) {
        return getHTTPRequestParameter(req, "reportlet");
    }

    /**
     * The parameters a session opened by this request starts with: the attributes of the client's
     * HTTP session, then the request parameters (which win), leaving out the names the modules
     * filter (BaseSessionFilterParameterManager).
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map map = new HashMap();
        List filtered = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());
        // Passing false reads an existing HTTP session but never creates one.
        HttpSession session = req.getSession(false);
        if (session != null) {
            Enumeration names = session.getAttributeNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                Object value = session.getAttribute(name);
                // Null values and filtered names never enter the map.
                if (value != null && !filtered.contains(name)) {
                    map.put(name, value);
                }
            }
        }
        // Read after the session, so a request parameter replaces a session attribute of the same
        // name.
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = getHTTPRequestParameter(req, name);
            if (value != null && !filtered.contains(name)) {
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Whether the request comes from the mobile app: it says so with __mobileapp__=true, and the
     * client's HTTP session remembers it.
     */
    public static boolean isMobileAPPRequest(HttpServletRequest req) {
        // The parameter is compared ignoring case. The session attribute must be the String
        // "true", so a Boolean TRUE there does not count.
        if ("true".equalsIgnoreCase(getHTTPRequestParameter(req, "__mobileapp__"))) {
            return true;
        }
        HttpSession session = req.getSession(false);
        return session != null && "true".equals(session.getAttribute("__mobileapp__"));
    }

    /**
     * The path of this servlet as the client calls it, e.g. /WebReport/ReportServer.
     */
    public static String createServletURL(HttpServletRequest req) {
        // The context path is empty for the root application, giving e.g. /ReportServer.
        return req.getContextPath() + req.getServletPath();
    }

    /**
     * The URL the client asked for, with its parameters (rebuilt from a posted form when the URL
     * carries none).
     */
    public static String getOriginalURL(HttpServletRequest req) {
        StringBuffer url = new StringBuffer(req.getRequestURI());
        // The query is kept as the client sent it, already encoded.
        String query = req.getQueryString();
        if (query != null) {
            return url.append('?').append(query).toString();
        }
        // Rebuilt only when there is no query string. Each value of a repeated name becomes its
        // own pair, e.g. /a?x=1&x=2.
        char sep = '?';
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String[] values = req.getParameterValues(name);
            for (int i = 0; values != null && i < values.length; i++) {
                // Names and values are encoded as UTF-8 whatever the request's charset.
                url.append(sep).append(urlEncode(name)).append('=').append(urlEncode(values[i]));
                sep = '&';
            }
        }
        return url.toString();
    }

    private static String urlEncode(String text) {
        try {
            // Every Java platform supports UTF-8, so the fallback is not reached.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Writes the template at that class path as the answer, its ${...} variables filled with what the
     * template engine knows; a content type already set (a script, a stylesheet) is kept.
     */
    public static void dealWithTemplate(String resource, HttpServletResponse res) throws IOException {
        // Content type handling is the same as in createPrintWriter, but the template gets an
        // empty map.
        String charset = ConfigManager.getInstance().getServerCharset();
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + charset);
        } else {
            res.setCharacterEncoding(charset);
        }
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charset));
        // With an empty map, only what the template engine knows fills the variables.
        writer.print(TemplateUtils.renderTemplate(resource, new HashMap()));
        writer.flush();
        writer.close();
    }

    /**
     * A value as a JSON value: numbers, booleans, strings and JSON as they are, an array as a JSON
     * array, a date as yyyy-MM-dd (with HH:mm:ss when it has a time), nothing as "", anything else as
     * its text.
     */
    public static Object object2JSONable(Object value) {
        // Primitive is checked first, before the number and string cases, and always becomes its
        // text.
        if (value == null || value instanceof Primitive) {
            return value == null ? "" : value.toString();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            // NaN and infinity have no JSON number, so they go out as text such as "NaN".
            return Double.isNaN(d) || Double.isInfinite(d) ? value.toString() : value;
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof JSONTransform) {
            try {
                // A failing createJSON falls back to the value's text.
                return ((JSONTransform) value).createJSON();
            } catch (Exception e) {
                return value.toString();
            }
        }
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                // Each element is converted the same way, so nested arrays and dates come out
                // converted too.
                ja.put(object2JSONable(array.elementAt(i)));
            }
            return ja;
        }
        if (value instanceof Date) {
            Calendar c = Calendar.getInstance();
            c.setTime((Date) value);
            // Judged in the JVM's default time zone, the one SimpleDateFormat prints in; a date at
            // exactly 00:00:00.000 there prints as yyyy-MM-dd only.
            boolean dayOnly = c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
                    && c.get(Calendar.SECOND) == 0 && c.get(Calendar.MILLISECOND) == 0;
            return new SimpleDateFormat(dayOnly ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value.toString();
    }

    /**
     * The parts of a multipart/form-data body (that content type, with its boundary), in order: each part's
     * headers as the client sent them (UTF-8) and its content. Empty when the content type names no boundary.
     */
    public static List<Map.Entry<String, byte[]>> multipartParts(String contentType, byte[] body) {
        List<Map.Entry<String, byte[]>> parts = new ArrayList<Map.Entry<String, byte[]>>();
        String boundary = null;
        // contentType must not be null. The parameter name matches in any case; if boundary
        // appears twice, the last one wins.
        for (String item : contentType.split(";")) {
            item = item.trim();
            if (item.toLowerCase().startsWith("boundary=")) {
                String b = item.substring("boundary=".length());
                // Surrounding quotes are removed, so boundary="ab" gives ab; a lone " is kept as
                // it is.
                boundary = b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        if (boundary == null) {
            return parts;
        }
        // ISO-8859-1 maps each char to one byte, so an ASCII boundary matches the bytes the client
        // sent.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // Anything before the first delimiter (a preamble) is skipped.
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            // Example: "--b\r\nName: x\r\n\r\nhi\r\n--b--" gives one part, with headers "Name: x"
            // and content "hi".
            int partStart = start + delimiter.length;
            // "--" after the delimiter ends the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            // A part with no delimiter after it is dropped, so a cut-off body loses its last part.
            if (next < 0) {
                break;
            }
            // CRLF, headers, CRLF CRLF, content, CRLF
            int headersEnd = indexOf(body, headerEnd, partStart);
            // A part with no blank line before the next delimiter is skipped rather than returned
            // with empty headers.
            if (headersEnd >= 0 && headersEnd < next) {
                int contentStart = headersEnd + headerEnd.length;
                int contentEnd = next;
                // Only the CRLF that belongs to the next delimiter is removed; all other content
                // bytes are kept as sent.
                if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
                    contentEnd -= 2;
                }
                // trim drops the CRLF that follows the delimiter.
                parts.add(new AbstractMap.SimpleEntry<String, byte[]>(
                        new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8).trim(),
                        Arrays.copyOfRange(body, contentStart, contentEnd)));
            }
            start = next;
        }
        return parts;
    }

    /**
     * A negative from counts as 0. A pattern longer than data, or one not found, gives -1; each
     * start position is tried in turn.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
