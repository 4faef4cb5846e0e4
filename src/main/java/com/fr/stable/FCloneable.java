package com.fr.stable;

/**
 * An object with a public clone.
 */
public interface FCloneable extends Cloneable {

    /**
     * Declared public here because Object's own clone is protected and cannot be called from other
     * packages.
     */
    Object clone() throws CloneNotSupportedException;
}
