package com.fr.adhoc.web.core.service;

import com.fr.stable.fun.Service;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=fr_adhoc: the ad hoc design pages that need no report session (cmd data_ac_set, the data
 * setting page).
 */
public class ADHOCReportService implements Service {

    /**
     * Actions that need no report session.
     */
    private static ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new ADHOCSetDataAction(),
    };

    public String actionOP() {
        return "fr_adhoc";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // The sessionID passed in is not used: this dispatcher call takes none.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
