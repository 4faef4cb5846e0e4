package com.fr.web.core;

import com.fr.web.RepositoryDeal;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a report session's request (see RepositoryDeal); 96 dpi unless told otherwise.
 */
public class ReportRepositoryDeal extends RepositoryDeal {

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        // The two-argument constructor uses 96 dpi.
        this(req, sessionIDInfor, DEFAULT_RESOLUTION);
    }

    public ReportRepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        super(req, sessionIDInfor, resolution);
    }

    public ReportRepositoryDeal(HttpServletRequest req, String sessionID, int resolution) {
        // The session is looked up by id, and a missing or timed-out one gives null (see
        // RepositoryDeal).
        super(req, sessionID, resolution);
    }
}
