package com.fr.process.engine.exception;

/**
 * No transition of the task can be taken: none was chosen and none fits its condition.
 */
public class NoBranchException extends RuntimeException {

    /**
     * Unchecked, so engine code can throw it without declaring it.
     */
    private static final long serialVersionUID = 1L;

    public NoBranchException() {
        super();
    }

    public NoBranchException(String message) {
        super(message);
    }
}
