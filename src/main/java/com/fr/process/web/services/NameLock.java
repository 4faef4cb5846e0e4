package com.fr.process.web.services;

import java.util.HashMap;
import java.util.Map;

/**
 * One lock object per process name, so two saves of the same process run one after the other.
 */
public class NameLock {

    private static final Map LOCKS = new HashMap();

    private NameLock() {
    }

    /**
     * The lock of the name (the same object while it is held).
     */
    public static synchronized Object generateNameLock(String name) {
        // Callers of the same name get the same object until removeNameLock, so they can
        // synchronize on it. After removal, the next call makes a new object.
        Object lock = LOCKS.get(name);
        if (lock == null) {
            lock = new Object();
            LOCKS.put(name, lock);
        }
        return lock;
    }

    public static synchronized void removeNameLock(String name) {
        LOCKS.remove(name);
    }
}
