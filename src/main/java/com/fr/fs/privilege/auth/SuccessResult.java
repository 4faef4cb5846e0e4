package com.fr.fs.privilege.auth;

/**
 * A login that succeeded, with its authentication.
 */
public class SuccessResult implements AuthenticateResult {

    private final FSAuthentication authentication;

    /**
     * Stored as given; success is always true and the message always null.
     */
    public SuccessResult(FSAuthentication authentication) {
        this.authentication = authentication;
    }

    public boolean success() {
        return true;
    }

    public FSAuthentication getFSAuthentication() {
        return authentication;
    }

    public String getMessage() {
        return null;
    }
}
