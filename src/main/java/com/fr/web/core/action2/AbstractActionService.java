package com.fr.web.core.action2;

import com.fr.stable.fun.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of the remote designer: it needs no report session, and shares one registry of signed-in
 * designers with the other such services.
 */
public abstract class AbstractActionService implements Service {

    /**
     * Static: every subclass and instance shares this one registry.
     */
    protected static final ActionContext USERS = new ActionContext();

    /**
     * op and sessionID are not passed on; designer services work without a report session.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res);
    }

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
