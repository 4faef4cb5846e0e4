package com.fr.general;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Locale texts from the bundle com/fr/general/locale/fr; a key without a text stands for itself.
 */
public class Inter {

    private static final String BUNDLE = "com/fr/general/locale/fr";

    /** The text in the current locale (English when English is forced). */
    public static String getLocText(String key) {
        // Forcing English uses Locale.US whatever locale the context holds.
        return getLocText(key, GeneralContext.isShouldForceEnglish() ? Locale.US : GeneralContext.getLocale());
    }

    public static String getLocText(String key, Locale locale) {
        return text(bundle(locale), key);
    }

    /** The text in the locale, or in the default locale when the bundle has no texts of the locale's language. */
    public static String getLocText(String key, Locale locale, Locale defaultLocale) {
        ResourceBundle b = bundle(locale);
        // getBundle falls back to another locale when the requested language has no texts; the
        // language check detects that, e.g. asking for de_DE and receiving the base bundle, whose
        // language is "".
        if (b != null && locale != null && !b.getLocale().getLanguage().equals(locale.getLanguage())) {
            b = bundle(defaultLocale);
        }
        return text(b, key);
    }

    /** The texts of the keys joined, with a space between them unless the language is Chinese or Japanese. */
    public static String getLocText(String[] keys) {
        String lang = GeneralContext.getLocale().getLanguage();
        // Chinese and Japanese text puts no spaces between words.
        String sep = "zh".equals(lang) || "ja".equals(lang) ? "" : " ";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            sb.append(i > 0 ? sep : "").append(getLocText(keys[i]));
        }
        return sb.toString();
    }

    /** Each key's text followed by the separator of the same index (if any). */
    public static String getLocText(String[] keys, String[] separators) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // Separators beyond the list, or a null list, add nothing after those keys.
            sb.append(getLocText(keys[i])).append(separators != null && i < separators.length ? separators[i] : "");
        }
        return sb.toString();
    }

    private static ResourceBundle bundle(Locale locale) {
        try {
            // A null locale means the context's locale, and Inter's loader is used so the bundle
            // is found beside this class.
            return ResourceBundle.getBundle(BUNDLE, locale == null ? GeneralContext.getLocale() : locale, Inter.class.getClassLoader());
        } catch (MissingResourceException e) {
            // A missing bundle gives null, which text() answers with the key itself.
            return null;
        }
    }

    private static String text(ResourceBundle b, String key) {
        try {
            // A null key gives null; a missing text gives the key.
            return b == null || key == null ? key : b.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
