package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * Checks who a user is against a user store (none, a table, HTTP, LDAP) and names the roles it knows.
 */
public interface AuthenticationProvider extends XMLable, Serializable {

    /**
     * Checks the authentication; on success marks it authenticated, gives it its roles and returns true.
     */
    boolean authenticate(Authentication authentication) throws Exception;

    /**
     * All the roles the user store knows.
     */
    Authority[] listAuthorities() throws Exception;
}
