package com.fr.general.data;

/**
 * Thrown when a data set or data model cannot give its columns or rows.
 */
public class TableDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
