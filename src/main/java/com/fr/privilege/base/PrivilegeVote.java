package com.fr.privilege.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The outcome of a privilege check: whether the request may go on, and what to answer it.
 */
public interface PrivilegeVote {

    /**
     * True when the request may go on to its command.
     */
    boolean isPermitted();

    /**
     * Writes the answer this vote calls for (a login redirect, a refusal page; nothing on success).
     */
    void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
