package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What a client asks to see (a report, a form): it opens a session for the request and writes the page.
 */
public interface Weblet {

    /**
     * Opens the session of this weblet for the request.
     *
     * @param req          the request
     * @param remoteAddress the client's address
     * @param parameterMap the session parameters taken from the request (mutable)
     */
    SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception;

    /**
     * Whether the session of this weblet is counted among the live sessions of the server.
     */
    boolean isSessionOccupy();

    /**
     * Answers the request with the page of this weblet.
     */
    void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
