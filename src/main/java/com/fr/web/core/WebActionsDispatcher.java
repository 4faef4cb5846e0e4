/*
 * Routes a request to the first action whose command equals cmd, ignoring case and checking in
 * array order. An unmatched command does nothing, and an action's exceptions propagate to the
 * caller.
 */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebActionsDispatcher {

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions) throws Exception {
        // A missing cmd parameter yields null, which equalsIgnoreCase never matches.
        String cmd = req.getParameter("cmd");
        dealForActionCMD(req, res, sessionID, actions, cmd);
    }

    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID, ActionCMD[] actions, String cmd) throws Exception {
        for (int i = 0; i < actions.length; i++) {
            ActionCMD action = actions[i];
            if (action.getCMD().equalsIgnoreCase(cmd)) {
                action.actionCMD(req, res, sessionID);

                // Returns after the first match, so later actions with the same command never run.
                return;
            }
        }
    }

    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res, ActionNoSessionCMD[] actions) throws Exception {
        String cmd = req.getParameter("cmd");
        for (int i = 0; i < actions.length; i++) {
            ActionNoSessionCMD action = actions[i];
            if (action.getCMD().equalsIgnoreCase(cmd)) {
                action.actionCMD(req, res);

                return;
            }
        }
    }

}
