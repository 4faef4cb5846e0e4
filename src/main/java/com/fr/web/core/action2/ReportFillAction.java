package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Fills a cell of the task's report being written (sessionID, reportXML); answers the cells
 * calculated again, as cal_write_cell does.
 */
public class ReportFillAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "report_fill";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session comes from the sessionID parameter, as in report_data.
        new WriteCellCalAction().actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }
}
