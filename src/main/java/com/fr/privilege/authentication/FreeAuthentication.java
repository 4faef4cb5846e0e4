package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

/**
 * A login without user name or password. Made with the roles the session already holds it
 * counts as checked; made empty it is still to be checked, and a provider refuses it unless
 * its user store lets anonymous users in.
 */
public class FreeAuthentication extends AbstractCommonAuthentication {
    private static final long serialVersionUID = 1L;

    /**
     * Left unauthenticated with no roles, for a provider to decide.
     */
    public FreeAuthentication() {
    }

    public FreeAuthentication(Authority[] authorities) {
        setAuthorities(authorities);
        // The roles are taken as given and are not checked again.
        setAuthenticated(true);
    }
}
