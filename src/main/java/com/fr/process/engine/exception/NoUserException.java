package com.fr.process.engine.exception;

/**
 * The task has nobody to do it.
 */
public class NoUserException extends RuntimeException {

    /**
     * Unchecked, so engine code can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public NoUserException() {
        super();
    }

    public NoUserException(String message) {
        super(message);
    }
}
