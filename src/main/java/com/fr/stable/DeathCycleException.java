package com.fr.stable;

/**
 * A value that depends on itself while it is being worked out.
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        // The exception is unchecked, so it passes through calculation code that declares no
        // exceptions.
        super(message);
    }
}
