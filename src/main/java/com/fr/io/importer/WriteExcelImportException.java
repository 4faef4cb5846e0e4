package com.fr.io.importer;

/**
 * An uploaded Excel file that can't fill the report being written (its sheets don't match the
 * report's); the message says why and is shown to the user.
 */
public class WriteExcelImportException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message is shown to the user as it is, so it should say which sheet failed.
     */
    public WriteExcelImportException(String message) {
        super(message);
    }
}
