package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The parameters of the request go to the task's report being written (sessionID), whose pages
 * are made again, as parameters_d does.
 */
public class ParameterSubmitAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "parameter_submit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // sessionID is taken from the request here, because a no-session command is not handed
        // one.
        new DialogLoaderAction().actionCMD(req, res, WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }
}
