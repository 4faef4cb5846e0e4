package com.fr.stable;

/**
 * Constants of the program.
 */
public class Consts {

    public static final String APP_NAME = "WebReport";

    public static final String COMPANY_NAME = "WebReport";

    public static final String VERSION = "1.0";

    /**
     * How far the error page's back link goes in the browser history.
     */
    public static final int HISTORY = -1;
}
