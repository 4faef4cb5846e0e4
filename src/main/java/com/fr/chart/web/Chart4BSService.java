package com.fr.chart.web;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The browser's chart requests (op=fr_chart): writer_out_html gives a chart's config kept in the
 * session.
 */
public class Chart4BSService implements Service {

    /**
     * This one static array serves every request; an action listed here can be reached under
     * op=fr_chart.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new ChartWriteHtmlAction(),
    };

    public String actionOP() {
        return "fr_chart";
    }

    public void process(HttpServletRequest request, HttpServletResponse response, String sessionIDInfo,
                        String decodedSessionID) throws Exception {
        // The actions receive the decoded session ID, not sessionIDInfo.
        WebActionsDispatcher.dealForActionCMD(request, response, decodedSessionID, actions);
    }
}
