package com.fr.stable;

/**
 * A named parameter with a value.
 */
public interface ParameterProvider extends FCloneable {

    String getName();

    /**
     * May be any object; valueToString gives it as text.
     */
    Object getValue();

    void setValue(Object value);

    /** The value as text. */
    String valueToString();
}
