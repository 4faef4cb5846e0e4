package com.fr.stable.xml;

/**
 * Turns the element the reader is on into an object, by its tag name (S, I, D, Formula ...).
 */
public interface ObjectTokenizer {

    /**
     * xmlTag is the element's tag, which decides what object is made.
     */
    Object tokenizerObject(XMLableReader reader, boolean formulaAtr, String xmlTag, ThreadLocal reportThreadLocal);
}
