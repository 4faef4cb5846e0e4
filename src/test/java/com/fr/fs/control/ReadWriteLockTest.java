package com.fr.fs.control;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReadWriteLockTest {

    /**
     * A reader that has its lock but has not yet synchronized on it keeps a writer waiting until it
     * releases the lock.
     */
    @Test
    public void aWriterWaitsForAReaderThatHasItsLock() throws Exception {
        ReadWriteLock lock = new ReadWriteLock();
        Object read = lock.getReadLock();
        Thread writer = new Thread(lock::getWriteLock);
        writer.start();
        writer.join(300);
        assertTrue(writer.isAlive());
        lock.releaseReadLock(read);
        writer.join(5000);
        assertFalse(writer.isAlive());
    }
}
