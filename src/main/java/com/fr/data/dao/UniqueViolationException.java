package com.fr.data.dao;

/**
 * Thrown when a save or update would duplicate a primary key or a unique column set.
 */
public class UniqueViolationException extends DAOException {

    private static final long serialVersionUID = 1L;

    /**
     * The message and cause go unchanged to DAOException.
     */
    public UniqueViolationException(String message, Throwable cause) {
        super(message, cause);
    }
}
