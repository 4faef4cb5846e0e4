package com.fr.web.core;

/**
 * Hands out the ids of the nodes of one tree reply: 1, 2, 3...
 */
public class IdGenerator {

    private int next = 1;

    /**
     * Synchronized so that two threads never get the same id. Ids only grow and are never reset.
     */
    public synchronized int generateId() {
        return next++;
    }
}
