package com.fr.stable.xml;

import java.io.InputStream;

/**
 * Reads XML streams into XMLReadable objects.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Parses the stream and lets the readable read its root element, then each child of it.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        // The new reader starts on the root, so the readable reads the root element first.
        XMLableReader.create(in).readXMLObject(readable);
    }
}
