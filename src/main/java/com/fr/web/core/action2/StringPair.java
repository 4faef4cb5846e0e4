/*
 * Holds two mutable public strings that start empty and can be reset to empty with clear.
 */
package com.fr.web.core.action2;

public class StringPair {
    public String first = "";
    public String second = "";

    public StringPair() {
    }

    public StringPair(String f, String s) {
        first = f;
        second = s;
    }

    public void clear() {
        this.first = "";
        this.second = "";
    }
}
