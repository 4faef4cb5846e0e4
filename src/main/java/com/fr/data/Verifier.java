package com.fr.data;

/**
 * The result of a check of written values: its type (0 passed, 1 refused with a message,
 * 2 the check could not be worked out), the message and the cells it is about ("A1").
 */
public interface Verifier {

    int getType();

    /**
     * Why the values were refused; goes with type 1.
     */
    String getMessage();

    String[] getColumnRows();
}
