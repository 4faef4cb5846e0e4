/*
 * Holds process-wide static settings: the current locale, a force-English flag, a lazily built
 * DefaultValues, the EnvProvider used to read resources, and two listener lists. Listeners are
 * called, in registration order, only when fireEnvWillChangeListener or fireEnvChangeListener
 * runs. Resource reads go through the provider and report a localized load message through
 * FRLogger.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 通用语境
 */
public class GeneralContext {
    private static List envChangeListenerList = new ArrayList();
    private static List envWillChangeListenerList = new ArrayList();
    /**
     * Chinese until setLanguage changes it.
     */
    private static Locale locale = Locale.CHINA;
    private static DefaultValues defaultValues = null;
    private static EnvProvider envProvider = null;
    private static boolean shouldForceEnglish = false;

    private GeneralContext() {

    }

    public static EnvProvider getEnvProvider() {
        return envProvider;
    }

    public static void setEnvProvider(EnvProvider envProvider) {
        GeneralContext.envProvider = envProvider;
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        envChangeListenerList.add(listener);
    }

    /**
     * These listeners also receive envChanged; only the list they sit in separates them from the
     * changed listeners.
     */
    public static void addEnvWillChangedListener(EnvChangedListener listener) {
        envWillChangeListenerList.add(listener);
    }

    public static void fireEnvChangeListener() {
        for (int i = 0; i < envChangeListenerList.size(); i++) {
            EnvChangedListener l = (EnvChangedListener) envChangeListenerList.get(i);
            l.envChanged();
        }
    }

    public static void fireEnvWillChangeListener() {
        for (int i = 0; i < envWillChangeListenerList.size(); i++) {
            EnvChangedListener l = (EnvChangedListener) envWillChangeListenerList.get(i);
            l.envChanged();
        }
    }

    public static Locale getLocale() {
        return locale;
    }


    public static boolean isShouldForceEnglish() {
        return shouldForceEnglish;
    }

    public static void setShouldForceEnglish(boolean shouldForceEnglish) {
        GeneralContext.shouldForceEnglish = shouldForceEnglish;
    }

    /**
     * Codes 1 to 4 pick fixed locales. Any other code, such as 0, reads "language" from the locale
     * bundle for the JVM default locale: "zh" gives CHINA and "en" gives US. Otherwise a
     * user.language of "en" gives ENGLISH, with no country, and anything else gives CHINA.
     */
    public static void setLanguage(int language) {

        switch (language) {
            case 1:
                locale = Locale.CHINA;
                break;
            case 2:
                locale = Locale.US;
                break;
            case 3:
                locale = Locale.JAPAN;
                break;
            case 4:
                locale = Locale.TAIWAN;
                break;
            default: {
                //默认只设置中文和英文
                String l = ResourceBundle.getBundle("com/fr/base/core/locale", Locale.getDefault())
                        .getString("language");
                if ("zh".equals(l)) {
                    locale = Locale.CHINA;
                } else if("en".equals(l)) {
                    locale = Locale.US;
                } else if(ComparatorUtils.equals(System.getProperty("user.language"),"en")){
                    locale = Locale.ENGLISH;
                } else {
                    locale = Locale.CHINA;
                }
                break;
            }
        }
    }
    /**
     * Exact match with CHINA, so TAIWAN or plain CHINESE count as not Chinese.
     */
    public static boolean isChineseEnv(){
        return ComparatorUtils.equals(locale, Locale.CHINA);
    }
    /**
     * 获取默认的选项值类
     *
     * @return 默认选项类
     */
    public static DefaultValues getDefaultValues() {
        // Built on first use; after resetDefaultValues the next call builds a new instance.
        if (defaultValues == null) {
            defaultValues = new DefaultValues();
        }
        return defaultValues;
    }

    public static void resetDefaultValues() {
        defaultValues = null;
    }

    public static InputStream getResourceStream(String fileName) {
        return getResourceStream(fileName, true);
    }

    /**
     * Returns null when no provider is set, when the provider returns null, or when it throws,
     * since the exception is swallowed. The message is logged only when a stream was actually
     * returned, and the caller must close that stream.
     */
    public static InputStream getResourceStream(String fileName, boolean needLogOutInfo) {
        EnvProvider prov = getEnvProvider();
        if (prov != null) {
            try {
                InputStream in = prov.readResource(fileName);
                if (needLogOutInfo && in != null) {
                    FRLogger.getLogger().info(Inter.getLocText("Load_Resource_File") + ":\"" + fileName + "\".");
                }
                return in;
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    public static String getCurrentAppNameOfEnv() {
        // Requires an EnvProvider to have been set first.
        return getEnvProvider().getAppName();
    }


}
