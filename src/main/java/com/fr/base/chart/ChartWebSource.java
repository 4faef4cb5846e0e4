package com.fr.base.chart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Chart objects kept for a session (painters, hyperlink maps, chart configs), found again by key
 * when the browser asks for them; a closing session clears its own.
 */
public class ChartWebSource {

    /**
     * Concurrent maps, because requests of one or many sessions may arrive on several threads. The
     * outer map is keyed by session, the inner by key.
     */
    private static final Map<String, Map<String, Object>> SOURCES = new ConcurrentHashMap<String, Map<String, Object>>();

    private ChartWebSource() {
    }

    /**
     * A null session or key is ignored. A null value removes the entry, since ConcurrentHashMap
     * holds no null values.
     */
    public static void putChartSource(String sessionID, String key, Object value) {
        if (sessionID == null || key == null) {
            return;
        }
        // computeIfAbsent creates the session map atomically, so two first requests cannot each
        // install their own map and lose entries.
        Map<String, Object> map = SOURCES.computeIfAbsent(sessionID, k -> new ConcurrentHashMap<String, Object>());
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public static Object getChartSource(String sessionID, String key) {
        if (sessionID == null || key == null) {
            return null;
        }
        Map<String, Object> map = SOURCES.get(sessionID);
        return map == null ? null : map.get(key);
    }

    public static boolean containsChartSource(String sessionID, String key) {
        // Stored values are never null, so a null answer means the key is absent.
        return getChartSource(sessionID, key) != null;
    }

    /**
     * The painter kept under the key, or null when the entry is something else.
     */
    public static BaseChartPainter getChartPainter(String sessionID, String key) {
        Object o = getChartSource(sessionID, key);
        return o instanceof BaseChartPainter ? (BaseChartPainter) o : null;
    }

    public static void removeChartSource(String sessionID, String key) {
        Map<String, Object> map = sessionID == null ? null : SOURCES.get(sessionID);
        if (map != null && key != null) {
            map.remove(key);
        }
    }

    /**
     * Drops everything kept for the session.
     */
    public static void clear(String sessionID) {
        // Entries stay until removed or until their session is cleared here.
        if (sessionID != null) {
            SOURCES.remove(sessionID);
        }
    }
}
