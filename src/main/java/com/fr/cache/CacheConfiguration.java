package com.fr.cache;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The limits of a memory cache: how many entries, which goes first when full, and how long an
 * entry lives idle and in all (seconds, 0 for no limit).
 */
public class CacheConfiguration implements XMLable {
    public static final String XML_TAG = "CacheConfiguration";

    /**
     * Used when nothing sets maxElementsInMemory: 10000 entries.
     */
    private static final int DEFAULT_MAX_ELEMENTS = 10000;

    private int maxElementsInMemory = DEFAULT_MAX_ELEMENTS;
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds = 0;
    private long timeToLiveSeconds = 0;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    /**
     * No range check: a zero or negative count is stored as given.
     */
    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    /**
     * Sets the policy by name (LRU, LFU, FIFO); another name gives LRU.
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    /**
     * Reads the attributes of the element it is given; missing ones keep their value.
     */
    public void readXML(XMLableReader reader) {
        // Only when the reader stands on attributes; at any other call nothing changes.
        if (reader.isAttr()) {
            // Each current value is the fallback, so a missing attribute keeps it.
            setMaxElementsInMemory(reader.getAttrAsInt("maxElementsInMemory", maxElementsInMemory));
            // An unknown policy name becomes LRU through fromString.
            setMemoryStoreEvictionPolicy(reader.getAttrAsString("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy.toString()));
            setTimeToIdleSeconds(reader.getAttrAsLong("timeToIdleSeconds", timeToIdleSeconds));
            setTimeToLiveSeconds(reader.getAttrAsLong("timeToLiveSeconds", timeToLiveSeconds));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes every value, defaults included, so reading it back gives the same configuration.
        writer.startTAG(XML_TAG)
                .attr("maxElementsInMemory", maxElementsInMemory)
                .attr("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy.toString())
                .attr("timeToIdleSeconds", timeToIdleSeconds)
                .attr("timeToLiveSeconds", timeToLiveSeconds)
                .end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the fields are numbers and a policy object whose name never
        // changes.
        return super.clone();
    }
}
