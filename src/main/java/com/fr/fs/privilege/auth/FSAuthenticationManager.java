package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.entity.DaoFSAuthentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The platform login kept in the session (attribute fr_fs_auth_key).
 */
public class FSAuthenticationManager {

    /**
     * The session attribute holding the FSAuthentication.
     */
    public static final String AUTH_KEY = "fr_fs_auth_key";

    private FSAuthenticationManager() {
    }

    /**
     * The login of the request's session, or null.
     */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
        // getSession(false) so a lookup never creates a session for a request that has none.
        HttpSession session = req == null ? null : req.getSession(false);
        if (session == null) {
            return null;
        }
        Object auth = session.getAttribute(AUTH_KEY);
        // Any other object under the key counts as no login.
        return auth instanceof FSAuthentication ? (FSAuthentication) auth : null;
    }

    /**
     * Puts the user's current name and password in the session's login (after they changed),
     * keeping its root flag and roles.
     */
    public static void refreshAuth4FineServer(HttpServletRequest req, long userId) throws Exception {
        FSAuthentication old = exAuth4FineServer(req);
        User user = UserControl.getInstance().getUser(userId);
        // Nothing is refreshed without a current login, or when no user has this id.
        if (old == null || user == null) {
            return;
        }
        DaoFSAuthentication auth = new DaoFSAuthentication(
                new com.fr.fs.base.entity.UserInfo(user.getId(), user.getUsername(), user.getPassword()));
        auth.setRoot(old.isRoot());
        auth.setAuthenticated(old.isAuthenticated());
        auth.setAuthorities(old.getAuthorities());
        // Stores a new object in place of the old one rather than changing it; the session already
        // exists, since the old login was found in it.
        req.getSession(true).setAttribute(AUTH_KEY, auth);
    }
}
