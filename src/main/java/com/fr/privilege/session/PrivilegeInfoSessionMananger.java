package com.fr.privilege.session;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the privilege loader of the login an HTTP session holds.
 */
public class PrivilegeInfoSessionMananger {

    // 会话中当前的权限加载器
    private static final String LOADER_KEY = "fr_current_privilege_loader";

    private PrivilegeInfoSessionMananger() {
    }

    /**
     * Replaces the session's login information by the loader's.
     */
    public static void login(BasePrivilegeLoader loader, HttpSession session, HttpServletResponse res) {
        // Locking on the session object keeps a parallel login or logout from mixing two loaders'
        // attributes. Logout runs first, so the old loader's attributes are gone before the new
        // ones go in.
        synchronized (session) {
            logout(session);
            loader.load(session);
            session.setAttribute(LOADER_KEY, loader);
        }
    }

    /**
     * Takes the login information out of the session.
     */
    public static void logout(HttpSession session) {
        synchronized (session) {
            // Only a BasePrivilegeLoader stored under the key is unloaded; the key itself is
            // removed whatever it held.
            Object old = session.getAttribute(LOADER_KEY);
            if (old instanceof BasePrivilegeLoader) {
                ((BasePrivilegeLoader) old).unload(session);
            }
            session.removeAttribute(LOADER_KEY);
        }
    }
}
