/*
 * Returns the configured home page URL as plain text, with a timestamp query parameter appended
 * unless the caller asks otherwise. addTimestamp is public and static, so other code can tag URLs
 * the same way.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取后台首页连接
 *
 */
public class FSManagerModuleGetHomePageURLAction extends ActionNoSessionCMD {
    public FSManagerModuleGetHomePageURLAction() {
        super();
    }

    public String getCMD() {
        return "getHomePageURL";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(addTimestamp(req, FSConfig.getInstance().getHomePageURL()));
        writer.flush();
        writer.close();
    }

    /**
     * Stores the timestamp string as a session attribute keyed by itself, even when notchecked is
     * true. Boolean.valueOf treats a missing notchecked parameter as false. For example, "/fs?a=1"
     * becomes "/fs?a=1&fr_check_url=" plus the timestamp, while "/fs" gets "?" instead of "&".
     */
    public static String addTimestamp(HttpServletRequest req, String url) {
        String timestamp = Calendar.getInstance().getTime().toString();
        req.getSession().setAttribute(timestamp, timestamp);
        String notChecked = WebUtils.getHTTPRequestParameter(req, "notchecked");
        if (Boolean.valueOf(notChecked)) {
            return url;
        } else if (url.indexOf("?") > 0)
            return url + "&fr_check_url=" + timestamp;
        else {
            return url + "?fr_check_url=" + timestamp;
        }
    }
}
