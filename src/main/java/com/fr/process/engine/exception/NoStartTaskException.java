package com.fr.process.engine.exception;

/**
 * The process has no start task.
 */
public class NoStartTaskException extends RuntimeException {

    /**
     * Unchecked, so engine code can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public NoStartTaskException() {
        super();
    }

    public NoStartTaskException(String message) {
        super(message);
    }
}
