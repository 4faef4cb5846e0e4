package com.fr.script;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.web.utils.WebUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * The names a request gives formulas and page templates: where the server is (servletURL, serverURL,
 * contextPath, serverName, serverPort, serverSchema) and the request's parameters ("$name" or "name", any case).
 * The dispatcher puts one on the thread for each request (Calculator.putThreadSavedNameSpace).
 */
public class RequestNameSpace implements NameSpace {

    private final HttpServletRequest req;

    public RequestNameSpace(HttpServletRequest req) {
        this.req = req;
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // "$name" and "name" read the same. Names starting "$$", such as "$$$", keep all their
        // dollars and are looked up as written.
        if (name.startsWith("$") && !name.startsWith("$$")) {
            name = name.substring(1);
        }
        if ("servletURL".equalsIgnoreCase(name)) {
            // the servlet's path on this server, such as /WebReport/ReportServer
            return req.getContextPath() + req.getServletPath();
        } else if ("serverURL".equalsIgnoreCase(name)) {
            return serverURL();
        } else if ("contextPath".equalsIgnoreCase(name)) {
            return req.getContextPath();
        } else if ("serverName".equalsIgnoreCase(name)) {
            return req.getServerName();
        } else if ("serverPort".equalsIgnoreCase(name)) {
            return Integer.valueOf(req.getServerPort());
        } else if ("serverSchema".equalsIgnoreCase(name)) {
            return req.getScheme();
        }
        return parameter(name);
    }

    /**
     * scheme://host[:port], the port left out when it is the scheme's own.
     */
    private String serverURL() {
        String scheme = req.getScheme();
        int port = req.getServerPort();
        boolean usual = port <= 0 || ("http".equalsIgnoreCase(scheme) && port == 80) || ("https".equalsIgnoreCase(scheme) && port == 443);
        return scheme + "://" + req.getServerName() + (usual ? "" : ":" + port);
    }

    private String parameter(String name) {
        // The exact name is tried first, so a parameter with exactly this name wins over any
        // others that differ only in case.
        String value = WebUtils.getHTTPRequestParameter(req, name);
        if (value != null) {
            return value;
        }
        // If the exact name has no value, the search ignores case and takes the first match in the
        // request's order. A request without parameter names gives null.
        for (Enumeration e = req.getParameterNames(); e != null && e.hasMoreElements(); ) {
            String n = (String) e.nextElement();
            if (name.equalsIgnoreCase(n)) {
                return WebUtils.getHTTPRequestParameter(req, n);
            }
        }
        return null;
    }
}
