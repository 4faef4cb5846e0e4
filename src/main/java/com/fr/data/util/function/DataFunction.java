package com.fr.data.util.function;

import java.io.Serializable;

/**
 * A summary of the values of a group (sum, count, ...): values are added one by one, then the
 * result is read.
 */
public interface DataFunction extends Serializable, Cloneable {

    void addData(Object value);

    Object getResult();

    /**
     * Forgets the values added so far.
     */
    void reset();

    /**
     * Declared public here so a summary can be copied through this interface.
     */
    Object clone() throws CloneNotSupportedException;
}
