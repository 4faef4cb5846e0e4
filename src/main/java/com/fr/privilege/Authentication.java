package com.fr.privilege;

import java.io.Serializable;

/**
 * Who is asking (principal and credentials) and, once a provider has checked it, the roles granted.
 */
public interface Authentication extends Serializable {

    /**
     * The user name, or null when the request names nobody.
     */
    Object getPrincipal();

    /**
     * The password given with the principal, or null.
     */
    Object getCredentials();

    /**
     * The roles granted by the provider that checked this request; Authorities compare by name.
     */
    Authority[] getAuthorities();

    void setAuthorities(Authority[] authorities);

    boolean isAuthenticated();

    void setAuthenticated(boolean authenticated);

    /**
     * True when the principal and credentials are the root manager's.
     */
    boolean isRoot();

    void setRoot(boolean root);
}
