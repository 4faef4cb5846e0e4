package com.fr.fs;

/**
 * Checks on role ids.
 */
public class RoleCheckUtils {

    private RoleCheckUtils() {
    }

    /**
     * True for ids no stored role has: the unsaved -1, the built-in super role and the roles read
     * from a server dataset (all negative).
     */
    public static boolean isNotNormalID(long id) {
        // Zero and positive ids count as normal; only negatives are rejected.
        return id < 0;
    }
}
