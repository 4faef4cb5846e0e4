package com.fr.web.core.action2;

import java.util.Locale;

/**
 * The key under which a client script is cached: the request URL and the locale it was written for.
 */
public class ResourceCacheKey {
    private String url;
    private Locale locale;

    public ResourceCacheKey(String url, Locale locale) {
        this.url = url;
        this.locale = locale;
    }

    /**
     * Null-aware: two keys are equal when url and locale are both equal or both null.
     */
    public boolean equals(Object o) {
        if (!(o instanceof ResourceCacheKey)) {
            return false;
        }
        ResourceCacheKey other = (ResourceCacheKey) o;
        return (url == null ? other.url == null : url.equals(other.url))
                && (locale == null ? other.locale == null : locale.equals(other.locale));
    }

    public int hashCode() {
        // Consistent with equals. For example, a key with a null url and a null locale hashes to
        // 0.
        return (url == null ? 0 : url.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
    }

    public String toString() {
        // Nulls print as "null", e.g. "null|null".
        return url + "|" + locale;
    }
}
