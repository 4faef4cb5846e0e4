package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

/**
 * A platform login: the user (UserInfo) as principal and credentials, with the root flag of its
 * own.
 */
public abstract class AbstractFSAuthentication extends FSAuthentication {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the user info; false until setRoot is called.
     */
    private boolean root = false;

    public Object getPrincipal() {
        // Principal and credentials are both null while no user info is set.
        UserInfo info = getUserInfo();
        return info == null ? null : info.getUsername();
    }

    public Object getCredentials() {
        UserInfo info = getUserInfo();
        return info == null ? null : info.getPassword();
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }
}
