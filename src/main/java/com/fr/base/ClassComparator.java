package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator given by the name of a user class implementing java.util.Comparator; values are
 * ordered as ComparatorUtils orders them when the class is not set or can't be made.
 */
public class ClassComparator implements Comparator, XMLable, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "ClassComparatorAttr";

    private String className;
    /**
     * Not serialized. After deserialization it is made again from className on the first compare.
     * A clone shares the instance that was already made.
     */
    private transient Comparator comparator;

    public ClassComparator() {
    }

    public int compare(Object a, Object b) {
        Comparator c = getComparator();
        return c == null ? ComparatorUtils.compare(a, b) : c.compare(a, b);
    }

    /**
     * If the class can't be loaded or made, the error is logged and comparator stays null. Every
     * compare then tries again and uses ComparatorUtils meanwhile.
     */
    private synchronized Comparator getComparator() {
        if (comparator == null && className != null) {
            try {
                comparator = (Comparator) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return comparator;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            className = reader.getAttrAsString("className", null);
            // Drops the comparator made from the old class name, so the next compare makes one
            // from the new name.
            comparator = null;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("className", className).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Equality and hash go by class name only.
        return obj instanceof ClassComparator && ComparatorUtils.equals(className, ((ClassComparator) obj).className);
    }

    public int hashCode() {
        return className == null ? 0 : className.hashCode();
    }
}
