package com.fr.stable.fun;

/**
 * An extension (extra.xml) that says where a user without privilege is sent.
 */
public interface NoPrivilegeDirector {

    /**
     * Where the user without privilege is sent.
     */
    String getDirection();
}
