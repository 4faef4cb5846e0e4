package com.fr.general;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * An array value of formulas and parameters (a multi-valued parameter or cell).
 */
public class FArray implements Serializable, XMLable {

    private static final String XML_TAG = "FARRAY";

    /**
     * Never null, because the field initialiser and clone always give a list, so the methods use
     * it without checks.
     */
    private List<Object> list = new ArrayList<Object>();

    public FArray() {
    }

    public FArray(Object[] array) {
        if (array != null) {
            // The elements are copied into this array's own list, so later changes to the passed
            // array are not seen.
            list.addAll(Arrays.asList(array));
        }
    }

    public void add(Object o) {
        list.add(o);
    }

    /** Appends the elements of the other array. */
    public void add(FArray array) {
        // A null array throws NullPointerException.
        list.addAll(array.list);
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    public int length() {
        return list.size();
    }

    public List toList() {
        // A copy: changing the returned list leaves this array as it is.
        return new ArrayList<Object>(list);
    }

    /**
     * Reads the elements: each child O element is one (as GeneralXMLTools writes values); a child
     * FARRAY element, as writeXML makes it, is read for its own O children.
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are read; anything else is ignored.
        if (!reader.isChildNode()) {
            return;
        }
        // A nested FARRAY is read into this same array, so its O children join this list flat.
        if (XML_TAG.equals(reader.getTagName())) {
            reader.readXMLObject(this);
        } else if ("O".equals(reader.getTagName())) {
            list.add(GeneralXMLTools.readObject(reader));
        }
    }

    /** Writes &lt;FARRAY&gt; with one O element an element. */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (Object o : list) {
            GeneralXMLTools.writeObject(writer, o);
        }
        writer.end();
    }

    /** A copy with its own list (the elements are shared). */
    public Object clone() throws CloneNotSupportedException {
        FArray copy = (FArray) super.clone();
        // Without a list of its own, the clone and the original would change each other.
        copy.list = new ArrayList<Object>(list);
        return copy;
    }

    public boolean equals(Object o) {
        // Equal by elements in order, as List.equals does, and hashCode agrees with it.
        return o instanceof FArray && list.equals(((FArray) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /** The elements in brackets, separated by commas. */
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            // Elements print by toString, with null as "null", e.g. [1,a,null].
            sb.append(i > 0 ? "," : "").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
