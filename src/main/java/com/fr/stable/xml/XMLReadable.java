package com.fr.stable.xml;

/**
 * Something that fills itself from an XML element and its children.
 */
public interface XMLReadable {

    /**
     * Called once for the element itself (reader.isAttr()) and once for each child element (reader.isChildNode()).
     */
    void readXML(XMLableReader reader);
}
