package com.fr.privilege.authentication;

/**
 * An authentication that carries its principal and credentials as given when it was made.
 */
public abstract class AbstractCommonAuthentication extends AbstractAuthentication {
    private static final long serialVersionUID = 1L;

    private Object principal;
    private Object credentials;

    protected AbstractCommonAuthentication() {
        // Principal and credentials are null, as the role-only subclasses leave them.
        this(null, null);
    }

    protected AbstractCommonAuthentication(Object principal, Object credentials) {
        // The values are stored as given, with no check.
        this.principal = principal;
        this.credentials = credentials;
    }

    public Object getPrincipal() {
        return principal;
    }

    public Object getCredentials() {
        return credentials;
    }
}
