package com.fr.privilege.session;

import com.fr.general.FArray;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

/**
 * What a login puts in the HTTP session for reports to read: the user name (fr_username) and
 * the role names (fr_authority). Subclasses add what their login knows more.
 */
public class BasePrivilegeLoader implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final String username;
    protected final FArray authority;

    public BasePrivilegeLoader(String username, FArray authority) {
        this.username = username;
        // A null role list becomes an empty FArray, so load always puts a non-null fr_authority
        // into the session.
        this.authority = authority == null ? new FArray() : authority;
    }

    /**
     * Puts the user's name and roles into the session.
     */
    public void load(HttpSession session) {
        // With no user name, fr_username is not set here; a login first runs logout, which has
        // already removed any old one.
        if (username != null) {
            session.setAttribute("fr_username", username);
        }
        session.setAttribute("fr_authority", authority);
    }

    /**
     * Takes out of the session what load put in.
     */
    public void unload(HttpSession session) {
        session.removeAttribute("fr_username");
        session.removeAttribute("fr_authority");
    }
}
