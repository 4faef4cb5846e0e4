package com.fr.adhoc.web.core.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_adhoc_analysis: the ad hoc analysis of a report session (cmd write_as_content, the HTML of
 * a sheet of the session's analysis, recalculated when asked).
 */
public class ADHOCAnalysisService implements Service {

    /**
     * Session commands of this op; each runs within the report session given by sessionID.
     */
    private static ActionCMD[] actions = new ActionCMD[]{
            new ADHOCWriteContentAction(),
    };

    public String actionOP() {
        return "fr_adhoc_analysis";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Uses the session ID, unlike op fr_adhoc, whose actions run without a session.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
