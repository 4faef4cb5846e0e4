package com.fr.report.write;

/**
 * A submitter that doesn't apply to the report it is given (not a written report, or its submit
 * condition doesn't hold): nothing is submitted.
 */
public class MismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message says why the submitter does not apply to the report.
     */
    public MismatchException(String message) {
        super(message);
    }
}
