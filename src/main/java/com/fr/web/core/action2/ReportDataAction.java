package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The content of a sheet (reportIndex) of the task's report being written (sessionID), as the
 * write page reads it (read_w_content).
 */
public class ReportDataAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session comes from the sessionID parameter rather than from the dispatcher, so this
        // works as a command without a session.
        new ReadWriteContentAction().actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }
}
