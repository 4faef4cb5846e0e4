package com.fr.fs.privilege.auth;

/**
 * The outcome of a platform login.
 */
public interface AuthenticateResult {

    /**
     * True for a successful login; its message is then null.
     */
    boolean success();

    /**
     * The login's authentication, null when it failed.
     */
    FSAuthentication getFSAuthentication();

    /**
     * Why it failed, null when it succeeded.
     */
    String getMessage();
}
