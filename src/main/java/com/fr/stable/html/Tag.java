package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTML element built in memory: name, attributes, CSS class, inline CSS and child pieces.
 */
public class Tag implements Html {

    // elements written without a closing tag
    private static final String[] EMPTY_TAGS = {"br", "img", "input", "hr", "meta", "link", "col"};

    /**
     * Written as given, without escaping or checking.
     */
    private String tagName;
    private String cls;
    private Map attributes = new LinkedHashMap();
    private Map css = new LinkedHashMap();
    /**
     * Holds Html pieces, written in the order they were added.
     */
    private List subHtmlList = new ArrayList();

    public Tag(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Adds CSS classes; a blank value is ignored.
     */
    public Tag cls(String cls) {
        if (cls == null || cls.trim().length() == 0) {
            return this;
        }
        // Classes build up with single spaces between them, and duplicates are kept. For example,
        // cls("a") then cls(" b ") gives "a b".
        this.cls = this.cls == null ? cls.trim() : this.cls + " " + cls.trim();
        return this;
    }

    /**
     * Sets the id attribute.
     */
    public Tag ids(String id) {
        return attr("id", id);
    }

    /**
     * Sets an inline CSS property; a null value removes it.
     */
    public Tag css(String key, String value) {
        if (key == null) {
            return this;
        }
        if (value == null) {
            css.remove(key);
        } else {
            css.put(key, value);
        }
        return this;
    }

    /**
     * Sets every entry of the map as an inline CSS property.
     */
    public Tag css(Map cssMap) {
        if (cssMap != null) {
            for (Iterator it = cssMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Values that are not strings are turned into text, and a null value removes the
                // property.
                css(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    public String getCss(String key) {
        // Null for a property that was never set.
        return (String) css.get(key);
    }

    /**
     * Sets an attribute; "class" adds to the CSS class and a null value removes the attribute.
     */
    public Tag attr(String key, String value) {
        if (key == null) {
            return this;
        }
        if ("class".equalsIgnoreCase(key)) {
            // Cleared first, so attr("class", ...) replaces the classes rather than adding to
            // them, and a blank value removes them all.
            this.cls = null;
            return cls(value);
        }
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
        return this;
    }

    public Tag sub(Html html) {
        if (html != null) {
            subHtmlList.add(html);
        }
        return this;
    }

    /**
     * Adds text as it is (not escaped).
     */
    public Tag sub(String text) {
        if (text != null) {
            subHtmlList.add(new TextHtml(text));
        }
        return this;
    }

    /**
     * The live list of children; callers may remove or replace entries.
     */
    public List getSubHtmlList() {
        // Every entry must be an Html, because writeAllSubTag casts each one.
        return subHtmlList;
    }

    public void writeHtml(PrintWriter writer) {
        writeBegin(writer);
        // A listed empty element with no children is already closed by "/>" in writeBegin.
        if (isEmptyTag()) {
            return;
        }
        writeAllSubTag(writer);
        writeEnd(writer);
    }

    /**
     * Writes the opening tag with its attributes.
     */
    public void writeBegin(PrintWriter writer) {
        writer.write('<');
        writer.write(tagName);
        // The class comes first, then the attributes in insertion order, then style.
        if (cls != null) {
            writeAttr(writer, "class", cls);
        }
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            writeAttr(writer, (String) e.getKey(), (String) e.getValue());
        }
        if (!css.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Iterator it = css.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Written in insertion order, for example "color:red;width:10px;". Only writeAttr
                // escapes the result.
                sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
            }
            writeAttr(writer, "style", sb.toString());
        }
        writer.write(isEmptyTag() ? "/>" : ">");
    }

    public void writeAllSubTag(PrintWriter writer) {
        for (int i = 0; i < subHtmlList.size(); i++) {
            ((Html) subHtmlList.get(i)).writeHtml(writer);
        }
    }

    public void writeEnd(PrintWriter writer) {
        if (isEmptyTag()) {
            return;
        }
        writer.write("</");
        writer.write(tagName);
        writer.write('>');
    }

    /**
     * The whole element as HTML text.
     */
    public String toHtml() {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        writeHtml(pw);
        pw.flush();
        return sw.toString();
    }

    public String toString() {
        // Renders the whole tree on every call, so the cost grows with the number of children.
        return toHtml();
    }

    private boolean isEmptyTag() {
        for (int i = 0; i < EMPTY_TAGS.length; i++) {
            if (EMPTY_TAGS[i].equalsIgnoreCase(tagName)) {
                // The match ignores case. A listed element that has children is written as a
                // normal open and close pair.
                return subHtmlList.isEmpty();
            }
        }
        return false;
    }

    // attribute values are quoted; quotes, ampersands and angle brackets are escaped
    private static void writeAttr(PrintWriter writer, String key, String value) {
        writer.write(' ');
        // The key is written as given. Only the value is escaped.
        writer.write(key);
        writer.write("=\"");
        // A null value is written as key="".
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                switch (c) {
                    case '"':
                        writer.write("&quot;");
                        break;
                    case '&':
                        writer.write("&amp;");
                        break;
                    case '<':
                        writer.write("&lt;");
                        break;
                    case '>':
                        writer.write("&gt;");
                        break;
                    default:
                        writer.write(c);
                }
            }
        }
        writer.write('"');
    }
}
