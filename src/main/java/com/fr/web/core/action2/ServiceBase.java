package com.fr.web.core.action2;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that works on a session: it is handed the sessionID.
 */
public abstract class ServiceBase implements Service {

    /**
     * op is dropped, so subclasses see only the sessionID.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, sessionID);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
