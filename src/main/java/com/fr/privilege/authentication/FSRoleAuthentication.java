package com.fr.privilege.authentication;

import com.fr.privilege.Authority;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform user's roles as a report session sees them, from a role string such as "a&b&".
 */
public class FSRoleAuthentication extends AbstractCommonAuthentication {
    private static final long serialVersionUID = 1L;

    public FSRoleAuthentication(String roles) {
        List<Authority> list = new ArrayList<Authority>();
        if (roles != null) {
            // split drops trailing empty parts, so "a&b&" gives a and b. An empty middle part, as
            // in "a&&b", is skipped below.
            String[] names = roles.split("&");
            for (int i = 0; i < names.length; i++) {
                if (names[i].length() > 0) {
                    list.add(new Authority(names[i]));
                }
            }
        }
        setAuthorities(list.toArray(new Authority[list.size()]));
        // Counts as authenticated at once; no provider checks these roles.
        setAuthenticated(true);
    }
}
