package com.fr.fs.web;

/**
 * Thrown when the current user lacks the module or entry privilege an action needs.
 */
public class NoPrivilegeException extends Exception {

    public NoPrivilegeException() {
        // The message used when no detail is given.
        super("No privilege");
    }

    public NoPrivilegeException(String message) {
        super(message);
    }
}
