package com.fr.base;

/**
 * Per-thread drawing state of the engine.
 */
public class FRCoreContext {

    /**
     * Set (to Boolean.TRUE) on the thread while a report is painted for Flash (SWF) output, null
     * otherwise; painting code that must draw differently for Flash reads it.
     */
    public static final ThreadLocal TMAP = new ThreadLocal();

    private FRCoreContext() {
    }

    /** Whether the thread is painting for Flash output. */
    public static boolean isPaintingForFlash() {
        // An unset value (null) reads as false. The flag is per thread, so other threads never see
        // it.
        return Boolean.TRUE.equals(TMAP.get());
    }
}
