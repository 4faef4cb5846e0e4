package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Finds the login a request's HTTP session holds.
 */
public class AuthenticationFactory {

    // 报表登录(fr_auth)存放的认证
    private static final String REPORT_AUTH_KEY = "fr_authentication_key";
    // 平台登录(fs_load)存放的认证
    private static final String FS_AUTH_KEY = "fr_fs_auth_key";

    private AuthenticationFactory() {
    }

    /**
     * The authentication of the report login, else of the platform login; null when the
     * request has no session or no login. No session is made here.
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        // A null request or a request without a session gives null. getSession(false) never
        // creates a session.
        HttpSession session = req == null ? null : req.getSession(false);
        if (session == null) {
            return null;
        }
        Object auth = session.getAttribute(REPORT_AUTH_KEY);
        // Falls through to the platform login when the report key holds nothing, or holds
        // something other than an Authentication.
        if (!(auth instanceof Authentication)) {
            auth = session.getAttribute(FS_AUTH_KEY);
        }
        return auth instanceof Authentication ? (Authentication) auth : null;
    }
}
