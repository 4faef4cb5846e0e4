package com.fr.json;

/**
 * Checked error of reading, writing or asking a JSON value.
 */
public class JSONException extends Exception {

    /**
     * Checked, unlike org.json's exception, which the parsing constructors turn into this one.
     */
    public JSONException(String message) {
        super(message);
    }
}
