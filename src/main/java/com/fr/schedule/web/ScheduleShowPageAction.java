package com.fr.schedule.web;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd se_showpage: the page that lists, adds, pauses and deletes the scheduled tasks.
 */
public class ScheduleShowPageAction extends ActionNoSessionCMD {

    /**
     * A classpath resource, rendered through the template handler rather than sent as a static
     * file.
     */
    public static final String PAGE = "/com/fr/schedule/web/html/schedule.html";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate(PAGE, res);
    }

    @Override
    public String getCMD() {
        return "se_showpage";
    }
}
