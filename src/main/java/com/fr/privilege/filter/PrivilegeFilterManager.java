package com.fr.privilege.filter;

import java.util.Timer;

/**
 * Server-side state of the privilege filter in force.
 */
public class PrivilegeFilterManager {

    /**
     * The timer a filter uses for work it repeats in the background (such as fetching a key);
     * cancelled when the filter is taken out of force.
     */
    public static Timer PRIVILEGE_FILTER_TIMER = null;

    private PrivilegeFilterManager() {
    }
}
