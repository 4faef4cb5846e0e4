package com.fr.web.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The templates read so far, by path, so that each is read once until it changes.
 */
public class ReportCacheManager {

    private static final ReportCacheManager INSTANCE = new ReportCacheManager();

    private final Map<String, ReportEntry> entries = new ConcurrentHashMap<String, ReportEntry>();

    public static ReportCacheManager getInstance() {
        return INSTANCE;
    }

    private ReportCacheManager() {
    }

    /** The entry of the template at that path under reportlets/ (a new one on first use). */
    public ReportEntry getReportEntry(String bookPath) {
        if (bookPath == null) {
            return null;
        }
        // Keys use "/" and have no leading "/". For example, "\a\b.cpt" and "/a/b.cpt" both become
        // "a/b.cpt" and share one entry.
        String key = bookPath.replace('\\', '/');
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        // computeIfAbsent makes at most one entry per key, even when several threads ask for it at
        // once.
        return entries.computeIfAbsent(key, ReportEntry::new);
    }

    /** Forgets the template at that path (it was saved or removed). */
    public void removeReportEntry(String bookPath) {
        if (bookPath != null) {
            // Only backslashes are turned into "/" here, so the path must already lack a leading
            // "/" to match a key.
            entries.remove(bookPath.replace('\\', '/'));
        }
    }

    /** Forgets all templates. */
    public void clear() {
        entries.clear();
    }
}
