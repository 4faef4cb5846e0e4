/*
 * Checked exception that carries a message and, through its second constructor, an underlying
 * cause.
 */
package com.fr.web.core.action2;

public class ActionException extends Exception {
    public ActionException(String s) {
        super(s);
    }

    public ActionException(String message, Throwable cause) {
        super(message, cause);
    }
}
