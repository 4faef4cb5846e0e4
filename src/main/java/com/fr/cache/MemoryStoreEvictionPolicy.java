package com.fr.cache;

/**
 * Which entry a full memory cache drops first: the least recently used, the least frequently
 * used, or the oldest.
 */
public final class MemoryStoreEvictionPolicy {
    /**
     * The only three instances, since the constructor is private, so they can be compared with ==.
     */
    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    private final String name;

    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * The policy of that name, ignoring case and blanks; LRU for any other name.
     */
    public static MemoryStoreEvictionPolicy fromString(String name) {
        // A null name counts as empty text and gives LRU, not a NullPointerException. For example,
        // " fifo " gives FIFO.
        String s = name == null ? "" : name.trim();
        if (LFU.name.equalsIgnoreCase(s)) {
            return LFU;
        } else if (FIFO.name.equalsIgnoreCase(s)) {
            return FIFO;
        }
        return LRU;
    }

    public String toString() {
        return name;
    }
}
