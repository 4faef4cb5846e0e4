package com.fr.fs.privilege.auth;

/**
 * A login that failed, with the reason.
 */
public class FailResult implements AuthenticateResult {

    private final String message;

    /**
     * The message may be null; success is always false and the authentication always null.
     */
    public FailResult(String message) {
        this.message = message;
    }

    public boolean success() {
        return false;
    }

    public FSAuthentication getFSAuthentication() {
        return null;
    }

    public String getMessage() {
        return message;
    }
}
