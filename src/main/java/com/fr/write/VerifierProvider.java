package com.fr.write;

/**
 * A check set on a write report; isValid is false when it is not set up well enough to run
 * (e.g. no formula).
 */
public interface VerifierProvider {

    /**
     * True only when the check is set up enough to run.
     */
    boolean isValid();
}
