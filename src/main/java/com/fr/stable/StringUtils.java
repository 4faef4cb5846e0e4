package com.fr.stable;

/**
 * String checks used across the server.
 */
public class StringUtils {

    public static final String EMPTY = "";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** True for null, "" and text of white space only. */
    public static boolean isBlank(String s) {
        // trim strips characters up to ' ', so control characters count as blank, but a
        // non-breaking space does not.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /**
     * False when either argument is null.
     */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /** The string with the prefix put in front unless it already starts with it. */
    public static String perfectStart(String s, String prefix) {
        // A null s gives the prefix alone. A null prefix throws when s is not null.
        return s == null ? prefix : s.startsWith(prefix) ? s : prefix + s;
    }

    /** The string with the suffix added unless it already ends with it. */
    public static String perfectEnd(String s, String suffix) {
        return s == null ? suffix : s.endsWith(suffix) ? s : s + suffix;
    }
}
