package com.fr.stable.xml;

/**
 * Something that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object through the given XML writer.
     */
    void writeXML(XMLPrintWriter writer);
}
