package com.fr.fs.privilege.base;

import com.fr.general.FArray;
import com.fr.privilege.session.BasePrivilegeLoader;

import javax.servlet.http.HttpSession;

/**
 * Puts a platform login's user name, roles (fr_authority) and positions (fr_userposition:
 * department and post per job) in the session, where reports read them.
 */
public class FServicePrivilegeLoader extends BasePrivilegeLoader {

    private static final long serialVersionUID = 1L;

    public static final String USER_POSITION = "fr_userposition";

    private final FArray userPosition;

    public FServicePrivilegeLoader(String username, FArray authority, FArray userPosition) {
        super(username, authority);
        // A null positions array becomes an empty one, so the session attribute is never null.
        this.userPosition = userPosition == null ? new FArray() : userPosition;
    }

    public void load(HttpSession session) {
        super.load(session);
        session.setAttribute(USER_POSITION, userPosition);
    }

    public void unload(HttpSession session) {
        super.unload(session);
        // Undoes load: the base attributes first, then the positions.
        session.removeAttribute(USER_POSITION);
    }
}
