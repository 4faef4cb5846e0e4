/*
 * Builds a ConcurrentLinkedHashMap through its Builder, with the given value as maximum weighted
 * capacity.
 */
package com.fr.cache.concurrentlinkedhashmap;

public class ConcurrentLinkedHashMapCreator {
	public static <K, V> ConcurrentLinkedHashMap<K, V> create(int capacity){
		return new ConcurrentLinkedHashMap.Builder<K, V>().maximumWeightedCapacity(capacity).build();
	}
}
