/*
 * Handles the "pm_view_session" command without a session by handing the request and response
 * entirely to SessionDealWith.viewSessions, which produces the reply.
 */
package com.fr.web.core.action2;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionDealWith;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewSessionsAction extends ActionNoSessionCMD {

    /**
     * @param req request
     * @param res response
     * @throws Exception exception
     */
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        SessionDealWith.viewSessions(req, res);
    }

    /**
     * @return pm_view_session
     */
    public String getCMD() {
        return "pm_view_session";
    }

}
