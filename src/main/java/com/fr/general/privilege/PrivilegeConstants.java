package com.fr.general.privilege;

/**
 * Names shared by the privilege checks.
 */
public class PrivilegeConstants {

    /** The role of a user who has none (not logged in, or given no role). */
    public static final String ROLE_UNDEFINED = "__role_undefined__";

    private PrivilegeConstants() {
    }
}
