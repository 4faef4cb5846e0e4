package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;

/**
 * Makes readers for XML files of the server (process definitions ...).
 */
public class XMLReadHelper {

    private XMLReadHelper() {
    }

    /**
     * A reader on the root element of the stream, decoded with the charset; null for an empty
     * stream. The stream is read whole and left open.
     */
    public static XMLableReader createXMLableReader(InputStream in, String charset) throws Exception {
        BufferedInputStream buffered = new BufferedInputStream(in);
        // mark(1) allows a reset after reading one byte, so the empty test does not consume the
        // first byte.
        buffered.mark(1);
        if (buffered.read() < 0) {
            return null;
        }
        buffered.reset();
        PushbackReader reader = new PushbackReader(new InputStreamReader(buffered, charset));
        // a byte order mark is no part of the XML text
        int first = reader.read();
        // A byte order mark decodes to U+FEFF and would reach the parser as text before the root
        // element, so it is dropped. Only the first character is checked.
        if (first >= 0 && first != '\uFEFF') {
            reader.unread(first);
        }
        return XMLableReader.create(reader);
    }
}
