package com.fr.stable;

/**
 * Shared marker values.
 */
public class Constants {

    /** Stands for "not set yet", which is not the same as a null value. */
    public static final Object INIT_NULL = new Object() {
        // Compare with ==, because this one object equals only itself.
        public String toString() {
            return "INIT_NULL";
        }
    };
}
