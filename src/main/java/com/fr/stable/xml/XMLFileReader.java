package com.fr.stable.xml;

/**
 * Something read from a whole XML file: it gives the object the file holds, or a default one
 * when the file can't be read.
 */
public interface XMLFileReader {

    /**
     * The object read from the file's root element.
     */
    Object readFileContent(XMLableReader reader);

    /**
     * What to use when the file can't be read.
     */
    Object errorHandler();
}
