package com.fr.stable;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map that keeps insertion order and is read by position too.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {

    public ListMap() {
    }

    public ListMap(int initialCapacity) {
        super(initialCapacity);
    }

    /** The value at the position, in insertion order. */
    public V getByIndex(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        Iterator<V> it = values().iterator();
        for (int i = 0; i < index; i++) {
            it.next();
        }
        return it.next();
    }

    /** The position of the key, or -1. */
    public int indexOf(Object key) {
        int i = 0;
        for (K k : keySet()) {
            if (k == null ? key == null : k.equals(key)) {
                return i;
            }
            i++;
        }
        return -1;
    }
}
