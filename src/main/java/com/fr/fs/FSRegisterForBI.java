package com.fr.fs;

import com.fr.general.VT4FR;

/**
 * Whether the licence grants the platform (FS): as the licence gate answers.
 */
public class FSRegisterForBI {

    private FSRegisterForBI() {
    }

    /**
     * Nothing is cached here: each call asks the licence gate again.
     */
    public static boolean isSupportFS() {
        return VT4FR.FS_BI.support();
    }
}
