package com.fr.fs.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one lock object per id, shared by the threads working on that id at the same time;
 * releaseIDLock gives back the lock the calling thread took last.
 */
public class IDLockCreator {

    // id -> {lock, number of holders}
    private final Map locks = new HashMap();
    // the ids the current thread holds, last taken at the end
    private final ThreadLocal taken = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };

    public Object getIDLock(long id) {
        Long key = Long.valueOf(id);
        Object[] entry;
        synchronized (locks) {
            entry = (Object[]) locks.get(key);
            if (entry == null) {
                entry = new Object[]{new Object(), Integer.valueOf(0)};
                locks.put(key, entry);
            }
            // Counts the holders so the entry can be dropped by the last release, and the map does
            // not keep every id ever locked.
            entry[1] = Integer.valueOf(((Integer) entry[1]).intValue() + 1);
        }
        ((List) taken.get()).add(key);
        // Callers synchronize on this object outside the locks monitor.
        return entry[0];
    }

    public void releaseIDLock() {
        List held = (List) taken.get();
        // A release without a matching take does nothing.
        if (held.isEmpty()) {
            return;
        }
        // Releases in last-in, first-out order, not by id, so nested locks must be released in
        // reverse order.
        Object key = held.remove(held.size() - 1);
        synchronized (locks) {
            Object[] entry = (Object[]) locks.get(key);
            if (entry == null) {
                return;
            }
            int count = ((Integer) entry[1]).intValue() - 1;
            if (count <= 0) {
                locks.remove(key);
            } else {
                entry[1] = Integer.valueOf(count);
            }
        }
    }
}
