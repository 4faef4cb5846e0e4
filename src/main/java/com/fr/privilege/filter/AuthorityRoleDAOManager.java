package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

/**
 * Reads and changes the role allocations of the role-based privilege filter, which are kept in
 * the privilege settings file.
 */
public class AuthorityRoleDAOManager {

    private AuthorityRoleDAOManager() {
    }

    /**
     * The role-based filter in force; when there is none, with create a new empty one is put
     * in force (and saved by doEnd), without it null.
     */
    public static synchronized AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        PrivilegeFilter filter = pm.getPrivilegeFilter();
        if (filter instanceof AuthorityControlFilter) {
            return (AuthorityControlFilter) filter;
        }
        if (!create) {
            return null;
        }
        AuthorityControlFilter acf = new AuthorityControlFilter();
        pm.setPrivilegeFilter(acf);
        PrivilegeFilterRegister.registPrivilegeFilter(acf);
        return acf;
    }

    public static Iterator authorityAllocationIterator(AuthorityControlFilter filter) {
        return filter.authorityAllocationIterator();
    }

    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter filter, String roleName) {
        return filter.getAuthorityAllocation(roleName);
    }

    /**
     * Gives the role the allocation; an existing allocation of the role is kept unless replace.
     * With save the settings are written at once.
     */
    public static void addAuthorityRole(AuthorityControlFilter filter, Authority authority, Allocation allocation,
                                        boolean replace, boolean save) throws Exception {
        if (replace || filter.getAuthorityAllocation(authority.getName()) == null) {
            filter.putAuthorityAllocation(new AuthorityAllocation(authority, allocation));
        }
        if (save) {
            doEnd(filter);
        }
    }

    /**
     * False when the role had no allocation.
     */
    public static boolean removeAuthorityRole(AuthorityControlFilter filter, Authority authority, boolean save)
            throws Exception {
        boolean removed = filter.removeAuthorityAllocation(authority.getName());
        if (removed && save) {
            doEnd(filter);
        }
        return removed;
    }

    public static void clearAuthorityAllocation(AuthorityControlFilter filter, boolean save) throws Exception {
        filter.clearAuthorityAllocation();
        if (save) {
            doEnd(filter);
        }
    }

    /**
     * Writes the privilege settings holding the filter's changes.
     */
    public static void doEnd(AuthorityControlFilter filter) throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        if (pm.getPrivilegeFilter() != filter) {
            FRContext.getLogger().error("The role allocations changed are not those in force.");
            return;
        }
        FRContext.getCurrentEnv().writeResource(pm);
    }
}
