package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.Consts;

import java.io.InputStream;
import java.util.Locale;

/**
 * The program's context: the current Env (the server's folder), the logger and the locale.
 */
public class FRContext {

    /**
     * This stays null until setCurrentEnv is first called.
     */
    private static Env currentEnv = null;

    private FRContext() {
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Sets the Env and tells the listeners (configs, extensions ...) to read it.
     */
    public static void setCurrentEnv(Env env) {
        // The will-change listeners run while the old Env is still current, so they can still read
        // it.
        GeneralContext.fireEnvWillChangeListener();
        currentEnv = env;
        // The provider is set before the change listeners fire, so they read the new Env.
        GeneralContext.setEnvProvider(env);
        GeneralContext.fireEnvChangeListener();
    }

    public static Locale getLocale() {
        return GeneralContext.getLocale();
    }

    public static boolean isShouldForceEnglish() {
        return GeneralContext.isShouldForceEnglish();
    }

    public static InputStream getResourceStream(String name) {
        return GeneralContext.getResourceStream(name);
    }

    public static String getCompanyName() {
        return Consts.COMPANY_NAME;
    }
}
