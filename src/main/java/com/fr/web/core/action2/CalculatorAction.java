package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Evaluates a formula (expression) over the task's report being written (sessionID); answers
 * {"result"}, as evaluate_formula does.
 */
public class CalculatorAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "evaluate_formula";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A no-session command receives no sessionID, so it is read from the request parameter and
        // passed on.
        new ActionCMDOne().actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }
}
