/*
 * Receives the key and value of an evicted entry; the interface is declared @ThreadSafe.
 */
package com.fr.cache.concurrentlinkedhashmap;

@ThreadSafe
public interface EvictionListener<K, V> {
    void onEviction(K key, V value);
}
