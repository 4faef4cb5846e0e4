package com.fr.stable.xml;

/**
 * Something that is read from and written to XML, and can be copied.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    /**
     * Redeclared public so clone can be called through this interface; Object's is protected.
     */
    Object clone() throws CloneNotSupportedException;
}
