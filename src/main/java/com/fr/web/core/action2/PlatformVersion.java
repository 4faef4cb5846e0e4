package com.fr.web.core.action2;

/**
 * The version of the server configuration the platform pages edit: handed out with the config info
 * (fr_platform_version), a save is taken only with the version in force and makes a new one, so two
 * editors can't overwrite each other unseen. -1 until first handed out.
 */
public class PlatformVersion {

    /**
     * One value for the whole server, shared by every request.
     */
    public static long version = -1;

    private PlatformVersion() {
    }
}
