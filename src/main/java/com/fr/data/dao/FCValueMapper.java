package com.fr.data.dao;

/**
 * Converts a field's value to the value stored in its column and back.
 */
public interface FCValueMapper {

    /**
     * Turns a field's value into its column value; value2Field turns it back.
     */
    Object field2Value(Object fieldValue);

    Object value2Field(Object columnValue);
}
