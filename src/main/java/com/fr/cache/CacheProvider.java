package com.fr.cache;

/**
 * The global cache service that ManagerFactory holds once one is registered.
 */
public interface CacheProvider {
}
