package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A chart of the task's report being written (sessionID, chartID, chartWidth, chartHeight),
 * drawn again over the data filled in so far, as refresh_relate_data does.
 */
public class ChartEditAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "chart_edit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Reuses refresh_relate_data, passing on the sessionID request parameter, since a
        // no-session command receives none.
        new RefreshRelateDataAction().actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }
}
