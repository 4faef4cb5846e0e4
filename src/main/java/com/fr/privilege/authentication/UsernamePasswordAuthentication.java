package com.fr.privilege.authentication;

/**
 * A login by user name and password, not yet checked.
 */
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {
    private static final long serialVersionUID = 1L;

    public UsernamePasswordAuthentication(String username, String password) {
        // The user name becomes the principal and the password the credentials.
        super(username, password);
    }
}
