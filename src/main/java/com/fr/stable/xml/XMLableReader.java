package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.Color;
import java.io.InputStream;
import java.io.Reader;

/**
 * Walks a parsed XML document for XMLReadable objects: one element at a time, the element itself
 * first (isAttr), then each child element (isChildNode).
 */
public class XMLableReader {
    private Element current;
    private boolean childNode;
    /**
     * Stays a fresh XMLVersion when the root has no xmlVersion attribute.
     */
    private XMLVersion xmlVersion = new XMLVersion();

    private XMLableReader(Element root) {
        this.current = root;
        // getAttribute gives "" for a missing attribute, so a missing and an empty one both keep
        // the default version.
        String version = root.getAttribute(XMLVersion.XMLVERSION_ATTR);
        if (version.length() > 0) {
            setXmlVersionByString(version);
        }
    }

    /**
     * Parses the whole stream; the reader starts on the root element. External DTDs and entities
     * are never fetched, since templates and settings may come from a request.
     */
    public static XMLableReader create(InputStream in) throws Exception {
        return create(new InputSource(in));
    }

    /**
     * Parses the whole text, whatever encoding its declaration names.
     */
    public static XMLableReader create(Reader in) throws Exception {
        return create(new InputSource(in));
    }

    private static XMLableReader create(InputSource in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // CDATA sections become text joined to the text around them, so an element's value usually
        // comes as one text node.
        factory.setCoalescing(true);
        // Tag and attribute names are read as written, prefix included.
        factory.setNamespaceAware(false);
        factory.setXIncludeAware(false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // A parser that doesn't know one of these features makes setFeature throw, so create fails
        // rather than parse without them.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // fatal parse errors go to the caller as exceptions, not to stderr
        builder.setErrorHandler(new DefaultHandler());
        // The whole input is parsed before the reader exists; reading later walks the tree in
        // memory.
        return new XMLableReader(builder.parse(in).getDocumentElement());
    }

    public String getTagName() {
        return current.getTagName();
    }

    /**
     * True while the readable is called for the element it was given.
     */
    public boolean isAttr() {
        return !childNode;
    }

    /**
     * True while the readable is called for one of the children of its element.
     */
    public boolean isChildNode() {
        return childNode;
    }

    /**
     * Gives the readable the current element, then each child element in order, and returns it.
     */
    public XMLReadable readXMLObject(XMLReadable readable) {
        // Saved so that a readXML which reads a nested object through this reader leaves it, on
        // return or exception, on the same element and in the same state.
        Element parent = current;
        boolean state = childNode;
        try {
            // May be the only child of parent; the children walked below are then that child's.
            Element own = ownElement(parent, readable);
            current = own;
            childNode = false;
            readable.readXML(this);
            // Only element children are visited; text, comments and processing instructions are
            // skipped.
            for (Node n = own.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    current = (Element) n;
                    childNode = true;
                    readable.readXML(this);
                }
            }
        } finally {
            current = parent;
            childNode = state;
        }
        return readable;
    }

    /**
     * The element the readable reads. An element tagged with the readable's class (class="...")
     * whose only child element carries the readable's own tag (the outer tag, or the name of its
     * class or a superclass) and no other class holds what the readable's writeXML wrapped in that
     * tag: the child.
     */
    private static Element ownElement(Element e, XMLReadable readable) {
        // Exact class only: a subclass of the named class, or no class attribute, keeps the outer
        // element.
        if (!readable.getClass().getName().equals(e.getAttribute("class"))) {
            return e;
        }
        Element only = null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                // A second child element means the outer element is the object itself.
                if (only != null) {
                    return e;
                }
                only = (Element) n;
            }
        }
        // an inner element of another class is an object of its own
        if (only == null || only.hasAttribute("class") && !only.getAttribute("class").equals(e.getAttribute("class"))) {
            return e;
        }
        String tag = only.getTagName();
        if (tag.equals(e.getTagName())) {
            return only;
        }
        // Walks up to Object, so an inner tag naming any superclass, Object included, counts.
        for (Class<?> c = readable.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(tag)) {
                return only;
            }
        }
        return e;
    }

    /**
     * The text directly inside the current element, or null when it has none (the blanks that
     * indent child elements don't count).
     */
    public String getElementValue() {
        StringBuilder sb = null;
        boolean children = false;
        for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text and CDATA both count; comments and child elements between them are skipped.
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb = sb == null ? new StringBuilder() : sb;
                sb.append(n.getNodeValue());
            }
            children |= n instanceof Element;
        }
        // Whitespace is dropped only beside child elements: "<a> </a>" gives " ", "<a/>" gives
        // null, "<a>x<b/>y</a>" gives "xy".
        return sb == null || children && sb.toString().trim().length() == 0 ? null : sb.toString();
    }

    public String getContent() {
        return getElementValue();
    }

    public String getAttrAsString(String name, String defaultValue) {
        // hasAttribute tells missing from empty: a="" gives "", not the default.
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String v = getAttrAsString(name, null);
        // Any text but "true", ignoring case, is false rather than the default, so "yes" or "1"
        // gives false.
        return v == null ? defaultValue : Boolean.valueOf(v.trim()).booleanValue();
    }

    public int getAttrAsInt(String name, int defaultValue) {
        Number n = number(name);
        // A long is narrowed to its low 32 bits and a decimal truncated: "4294967297" gives 1,
        // "2.9" gives 2.
        return n == null ? defaultValue : n.intValue();
    }

    public long getAttrAsLong(String name, long defaultValue) {
        Number n = number(name);
        return n == null ? defaultValue : n.longValue();
    }

    public float getAttrAsFloat(String name, float defaultValue) {
        Number n = number(name);
        return n == null ? defaultValue : n.floatValue();
    }

    public double getAttrAsDouble(String name, double defaultValue) {
        Number n = number(name);
        return n == null ? defaultValue : n.doubleValue();
    }

    /**
     * A colour written as its ARGB int (Color.getRGB()).
     */
    public Color getAttrAsColor(String name, Color defaultValue) {
        Number n = number(name);
        // Alpha comes from the top byte: "-65536" (0xFFFF0000) is opaque red, "16711680"
        // (0x00FF0000) fully transparent red.
        return n == null ? defaultValue : new Color(n.intValue(), true);
    }

    /**
     * The attribute as a number; null when it is missing or not a number. Whole numbers keep all
     * their digits.
     */
    private Number number(String name) {
        String v = getAttrAsString(name, null);
        if (v == null) {
            return null;
        }
        try {
            // Long first so whole numbers beyond double's 53-bit precision keep their digits;
            // "1.5" and "1e3" fall through to Double.
            return Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            try {
                // Double also takes forms such as "NaN", "Infinity" and "2f".
                return Double.valueOf(v.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /**
     * The version of the document: from the root's xmlVersion attribute, or set while reading.
     */
    public XMLVersion getXMLVersion() {
        // The same object on every call; setXmlVersionByString changes it in place.
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        xmlVersion.setXmlVersionByString(version);
    }
}
