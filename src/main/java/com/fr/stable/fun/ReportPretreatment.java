package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An extension (extra.xml) run before a report is shown.
 */
public interface ReportPretreatment {

    /**
     * sessionID names the session whose report is about to be shown.
     */
    void pretreat(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
