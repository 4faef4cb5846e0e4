package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

import javax.servlet.http.HttpServletRequest;

/**
 * Decides whether a request may see the template it asks for; kept in the privilege settings.
 */
public interface PrivilegeFilter extends XMLable {

    /**
     * Prepares what the filter needs on the server (keys, timers) once it is put in force.
     */
    void init4Server();

    /**
     * The vote on a request.
     */
    PrivilegeVote filter(HttpServletRequest req);

    /**
     * The kind of filter: 0 any logged-in user, 1 role-based control, 2 digital signature;
     * -1 stands for no filter.
     */
    int getID();
}
