package com.fr.web.core.action2;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of the remote designer, chosen by the request parameter cmd.
 */
public interface UserActionCMD2 {

    /**
     * RemoteDesignService compares it ignoring case, and the first match in its array wins, so
     * names must differ beyond case.
     */
    String getCMD();

    /**
     * Answers the request.
     *
     * @param context the signed-in designers and their locks
     * @param lock    the object the service synchronizes file work on
     */
    void actionCMD4User(HttpServletRequest req, HttpServletResponse res, ActionContext context, Object lock) throws Exception;
}
