package com.fr.fs.web.service;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the platform services.
 */
public class ServiceUtils {

    /**
     * The user id answered for a request that has no platform login.
     */
    public static final long noAuthenticatedUser = -1;

    private ServiceUtils() {
    }

    /**
     * The platform user id of the login in the request's session, or noAuthenticatedUser.
     */
    public static long getCurrentUserID(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // No login, an unauthenticated login and a login without user info all answer
        // noAuthenticatedUser, never null.
        if (auth == null || !auth.isAuthenticated()) {
            return noAuthenticatedUser;
        }
        UserInfo info = auth.getUserInfo();
        return info == null ? noAuthenticatedUser : info.getId();
    }
}
