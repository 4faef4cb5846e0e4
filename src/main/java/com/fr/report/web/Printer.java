package com.fr.report.web;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The printers of the server that reports may print on, by name.
 */
public class Printer implements XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private String[] printers = new String[0];

    public String[] getPrinters() {
        return printers;
    }

    public void setPrinters(String[] printers) {
        // A null argument becomes an empty array, so writeXML, clone, equals and hashCode can use
        // the array without a null check.
        this.printers = printers == null ? new String[0] : printers;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            final List<String> list = new ArrayList<String>();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    // Only Printer children with text are kept; empty elements are dropped, not
                    // stored as null names.
                    if (r.isChildNode() && "Printer".equals(r.getTagName()) && r.getElementValue() != null) {
                        list.add(r.getElementValue());
                    }
                }
            });
            // Replaces the whole list on each read. A PrinterList with no Printer children leaves
            // an empty array.
            printers = list.toArray(new String[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("PrinterList");
        for (int i = 0; i < printers.length; i++) {
            writer.startTAG("Printer").textNode(printers[i]).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Printer p = (Printer) super.clone();
        // The clone gets its own array, so setting an element in one copy leaves the other alone.
        p.printers = printers.clone();
        return p;
    }

    public boolean equals(Object obj) {
        // Compares element by element, in order, matching hashCode.
        return obj instanceof Printer && Arrays.equals(printers, ((Printer) obj).printers);
    }

    public int hashCode() {
        return Arrays.hashCode(printers);
    }
}
