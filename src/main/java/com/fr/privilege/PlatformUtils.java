package com.fr.privilege;

import com.fr.general.FArray;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Moves roles between Authority objects and the role names a session keeps (fr_authority).
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * The roles the request's session already holds from an earlier login (fr_authority, a name
     * or an FArray of names); empty when there are none. Only the session is read, never the
     * request's parameters.
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        // getSession(false) reads the roles without ever creating a session for a request that has
        // none.
        HttpSession session = req.getSession(false);
        Object roles = session == null ? null : session.getAttribute("fr_authority");
        List<Authority> list = new ArrayList<Authority>();
        if (roles instanceof FArray) {
            FArray array = (FArray) roles;
            for (int i = 0; i < array.length(); i++) {
                addRole(list, array.elementAt(i));
            }
        } else {
            // A single value counts as one role name. Null gives no roles, so a missing session or
            // attribute returns an empty array.
            addRole(list, roles);
        }
        return list.toArray(new Authority[list.size()]);
    }

    private static void addRole(List<Authority> list, Object role) {
        // Any object counts by its toString. An empty name adds no role.
        if (role != null && role.toString().length() > 0) {
            list.add(new Authority(role.toString()));
        }
    }

    /**
     * The names of the roles, as the session keeps them.
     */
    public static FArray obtainAuthority(Authority[] authorities) {
        FArray array = new FArray();
        if (authorities != null) {
            for (int i = 0; i < authorities.length; i++) {
                // Null entries are skipped, so the result may be shorter than the input array.
                if (authorities[i] != null) {
                    array.add(authorities[i].getName());
                }
            }
        }
        return array;
    }
}
