package com.fr.fs.control;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements a read-write lock.
 * It allows an object to be shared by multiple readers simultaneously
 * and at the same time allows only one writer to make changes this object.
 */
public class ReadWriteLock {

    /**
     * Counts writers that have asked for the lock but not released it; while it is above zero,
     * readers are handed the shared exclusiveLock instead of a lock of their own.
     */
    private int writing = 0; //How many writers are writing.
    private Object exclusiveLock = new Object();//Every writer-thread shares that lock.
    //Every time a reader thread wants to acquire a lock he/she needs to instantiate a new unique lock.
    private List shareLockList = new ArrayList();

    /**
     * The caller is expected to synchronize on the returned object for the whole read and to pass
     * it to releaseReadLock afterwards.
     */
    public synchronized Object getReadLock() {
        if(writing > 0) {//There is a writer who is writing
            return exclusiveLock;
        } else {
            Object lock = new Object();
            shareLockList.add(lock);
            return lock;
        }
    }


    public synchronized void releaseReadLock(Object lock) {
        shareLockList.remove(lock);
        notifyAll();
    }

    public Object getWriteLock() {
        Object[] shareLocks = null;
        synchronized(this) {
            writing++;
            // The snapshot is taken under the monitor, so readers that register after writing was
            // raised get exclusiveLock and are not part of the wait.
            shareLocks = shareLockList.toArray(new Object[shareLockList.size()]);
        }
        // wait until every reader currently holding its lock has released it
        boolean interrupted = false;
        for(int i = 0; i < shareLocks.length; i++) {
            // A reader holds its lock from getReadLock until releaseReadLock, so one that has not
            // yet entered its synchronized block is waited for as well.
            synchronized(this) {
                while(shareLockList.contains(shareLocks[i])) {
                    try {
                        wait();
                    } catch(InterruptedException e) {
                        interrupted = true;
                    }
                }
            }
        }
        if(interrupted) {
            Thread.currentThread().interrupt();
        }

        // Only writers synchronizing on this object are kept apart from one another; the returned
        // lock serializes them.
        return exclusiveLock;

    }


    public synchronized void releaseWriteLock() {
        writing--;
    }
}
