package com.fr.remote.module;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;

/**
 * Which authentication checks the users of remote design: the one a module sets (the platform sets
 * its user authentication), else the server's privilege authentication.
 */
public class RemoteDesignUserAuthorityProvider {

    /**
     * null until a module sets it; setting null again falls back to the privilege manager's
     * provider.
     */
    private static AuthenticationProvider authentication;

    private RemoteDesignUserAuthorityProvider() {
    }

    public static void setAuthentication(AuthenticationProvider provider) {
        authentication = provider;
    }

    public static AuthenticationProvider getAuthentication() {
        // The field is read once, so the null check and the return see the same value.
        AuthenticationProvider ap = authentication;
        if (ap == null) {
            ap = PrivilegeManager.getInstance().getAuthenticationProvider();
        }
        return ap;
    }
}
