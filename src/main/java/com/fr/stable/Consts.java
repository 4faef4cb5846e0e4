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

    /** The help documents' address given to the pages (system property webreport.help.url; none by default). */
    public static final String HELP_URL = System.getProperty("webreport.help.url", "");

    /** The maker's web site given to the pages (system property webreport.website.url; none by default). */
    public static final String WEBSITE_URL = System.getProperty("webreport.website.url", "");

    /** The folder of the program's files for the user who runs it: ~/.WebReport. */
    public static String getEnvHome() {
        // The folder is named after APP_NAME, so changing that name moves it.
        return System.getProperty("user.home") + java.io.File.separator + "." + APP_NAME;
    }
}
