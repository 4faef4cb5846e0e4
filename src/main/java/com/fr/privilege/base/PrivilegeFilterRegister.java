package com.fr.privilege.base;

import com.fr.base.FRContext;
import com.fr.privilege.filter.PrivilegeFilterManager;

import java.util.Timer;

/**
 * Puts a privilege filter in force on the server, or takes the one in force out.
 */
public class PrivilegeFilterRegister {

    private PrivilegeFilterRegister() {
    }

    /**
     * Stops the work of the filter in force, then lets the new filter prepare itself.
     */
    public static synchronized void registPrivilegeFilter(PrivilegeFilter filter) {
        // The old timer is cancelled first. A timer the new filter starts in init4Server is
        // therefore not cancelled by this call.
        removePrivilegeFilter();
        // Null only takes the filter in force out.
        if (filter == null) {
            return;
        }
        try {
            filter.init4Server();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Cancels the background work of the filter in force.
     */
    public static synchronized void removePrivilegeFilter() {
        Timer timer = PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER;
        if (timer != null) {
            timer.cancel();
            // Cleared because a cancelled java.util.Timer takes no new tasks. A second remove then
            // does nothing.
            PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER = null;
        }
    }
}
