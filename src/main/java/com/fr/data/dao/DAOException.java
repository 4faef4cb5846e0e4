package com.fr.data.dao;

/**
 * A failure of the object persistence layer (bad mapping, SQL error, missing object).
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so session calls need no throws clause.
     */
    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}
