package com.fr.stable;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
        // Each call walks from the start, so it costs index steps, and reading every position this
        // way takes quadratic time.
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

    /**
     * Puts the entry at the position (0 to size()), moving the later entries one on; an entry of the
     * same key elsewhere is taken out first. Returns the key's old value.
     */
    public V put(int index, K key, V value) {
        if (index < 0 || index > size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        }
        // Removing the key first means putting a key that is already present moves it instead of
        // leaving it in its old place. The map may shrink by one, which is why index is clamped
        // below.
        V old = remove(key);
        // For example, a map of 3 that holds the key accepts index 3, but after the removal only 2
        // entries are left, so index becomes 2 (the end).
        index = Math.min(index, size());
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>();
        Iterator<Map.Entry<K, V>> it = entrySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            Map.Entry<K, V> e = it.next();
            if (i >= index) {
                // The entry is copied because the next line removes it from the map.
                entries.add(new AbstractMap.SimpleEntry<K, V>(e));
                it.remove();
            }
        }
        // The key is absent now, so it goes at the end, and the saved tail is then put back after
        // it in its old order.
        super.put(key, value);
        for (Map.Entry<K, V> e : entries) {
            super.put(e.getKey(), e.getValue());
        }
        return old;
    }
}
