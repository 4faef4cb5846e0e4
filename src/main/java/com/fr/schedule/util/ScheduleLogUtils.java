package com.fr.schedule.util;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * Log helpers of the schedule module: errors go to the server log, messages are built from locale
 * keys.
 */
public class ScheduleLogUtils {

    private ScheduleLogUtils() {
    }

    /**
     * Logs the error with its stack trace.
     */
    public static void error(Throwable e) {
        // A null is ignored, so callers can pass any caught value.
        if (e == null) {
            return;
        }
        // The prefix marks the module's lines. A null message gives "[Schedule] null".
        FRLogger.getLogger().error("[Schedule] " + e.getMessage(), e);
    }

    /**
     * "key text:value", the key translated; e.g. ("Not_Found_Reportlet", "a.cpt").
     */
    public static String combineByColon(String key, Object value) {
        return Inter.getLocText(key) + ":" + value;
    }

    /**
     * "(key text:value)", the key translated; e.g. ("RESTART", 2) gives "(Restart:2)".
     */
    public static String combineByBrackets(String key, Object value) {
        return "(" + combineByColon(key, value) + ")";
    }
}
