package com.fr.stable;

/**
 * Error while evaluating a formula or script.
 */
public class UtilEvalError extends Exception {

    /**
     * Checked, so callers must handle it. dealFormulaValue turns it into a null result.
     */
    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
