package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A ReportletRequest over an HTTP request: a parameter is the request attribute of that name
 * (weblets put their fixed parameters there) or else the request parameter.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    /** The reportlet request of the HTTP request. */
    public static ReportletRequest getInstance(final HttpServletRequest req) {
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                // A null request or name gives null instead of an exception.
                if (req == null || name == null) {
                    return null;
                }
                // The attribute is checked first, so a value a weblet put there wins over a
                // request parameter of the same name.
                Object value = req.getAttribute(name);
                return value != null ? value : WebUtils.getHTTPRequestParameter(req, name);
            }
        };
    }
}
