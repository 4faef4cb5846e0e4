package com.fr.stable.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Writes indented UTF-8 XML: startTAG, then attributes, text or child tags, then end; calls chain.
 * The root element carries the current xmlVersion.
 */
public class XMLPrintWriter {
    private PrintWriter out;
    private List<String> tags = new ArrayList<String>();
    // the last start tag still takes attributes
    private boolean open = false;
    // the element being written holds child elements, so its end tag goes on a line of its own
    private boolean hasChildren = false;
    private boolean rootWritten = false;
    // attribute names of the open start tag: a repeated name would make the file unreadable
    private Set<String> attrNames = new HashSet<String>();

    private XMLPrintWriter(OutputStream stream) {
        // The charset must stay UTF-8 to match the declaration printed next.
        out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
        out.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public static XMLPrintWriter create(OutputStream stream) {
        return new XMLPrintWriter(stream);
    }

    public XMLPrintWriter startTAG(String tag) {
        // A parent still open gets its '>' first, now that it holds a child.
        closeStart();
        out.print('\n');
        // Two spaces for each element still open, which is the depth of the new tag.
        for (int i = 0; i < tags.size(); i++) {
            out.print("  ");
        }
        out.print('<');
        out.print(tag);
        tags.add(tag);
        attrNames.clear();
        open = true;
        hasChildren = false;
        // Only the first start tag gets the version attribute, so it always sits on the root.
        if (!rootWritten) {
            rootWritten = true;
            attr(XMLVersion.XMLVERSION_ATTR, XMLVersion.CURRENT_VERSION);
        }
        return this;
    }

    /**
     * Adds an attribute to the tag just started; a null value or a name already written there
     * writes nothing.
     */
    public XMLPrintWriter attr(String name, String value) {
        // Once the start tag is closed by a child or text, attributes can no longer be written, so
        // they are dropped.
        if (value != null && open && attrNames.add(name)) {
            out.print(' ');
            out.print(name);
            out.print("=\"");
            out.print(escape(value, true));
            out.print('"');
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, float value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes text inside the current element; a null text writes nothing.
     */
    public XMLPrintWriter textNode(String text) {
        if (text != null) {
            closeStart();
            out.print(escape(text, false));
        }
        return this;
    }

    /**
     * Ends the element last started.
     */
    public XMLPrintWriter end() {
        // Each end must match a startTAG: on an empty tag list, remove throws.
        String tag = tags.remove(tags.size() - 1);
        // Nothing has been written inside since startTAG, so the element closes itself: <a/>.
        if (open) {
            out.print("/>");
            open = false;
        } else {
            // An element holding only text closes on the same line: <a>text</a>.
            if (hasChildren) {
                out.print('\n');
                for (int i = 0; i < tags.size(); i++) {
                    out.print("  ");
                }
            }
            out.print("</");
            out.print(tag);
            out.print('>');
        }
        // the parent now holds a child element
        hasChildren = true;
        return this;
    }

    private void closeStart() {
        if (open) {
            out.print('>');
            open = false;
        }
    }

    public void flush() {
        out.flush();
    }

    /**
     * Flushes and closes the underlying stream.
     */
    public void close() {
        // Ends the file with a newline. close also closes the stream, so nothing can be written
        // after it.
        out.print('\n');
        out.close();
    }

    private static String escape(String s, boolean inAttr) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                // Quotes, newlines and tabs need references only in attribute values, where a
                // parser would end or normalise them. In text they stay as they are.
                case '"': sb.append(inAttr ? "&quot;" : "\""); break;
                // A carriage return is always a reference, so XML line-end handling doesn't turn
                // it into a newline.
                case '\r': sb.append("&#13;"); break;
                case '\n': sb.append(inAttr ? "&#10;" : "\n"); break;
                case '\t': sb.append(inAttr ? "&#9;" : "\t"); break;
                default:
                    // other control characters can't be held by XML 1.0, even as references
                    if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
