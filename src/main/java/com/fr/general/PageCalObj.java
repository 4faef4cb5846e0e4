package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value whose formula depends on the page it is shown on (page number, page count...), so
 * it is only worked out page by page; exports that have no pages use the cell's plain value instead.
 */
public class PageCalObj implements XMLable {

    private static final String XML_TAG = "PCOBJ";

    private String formula;

    public PageCalObj(String formula) {
        this.formula = formula;
    }

    /** Reads the formula text of the PCOBJ element. */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            formula = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (formula != null) {
            // A null formula writes an empty PCOBJ element.
            writer.textNode(formula);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; the only field is a String, which is never changed in place, so sharing
        // it is harmless.
        return super.clone();
    }

    public String toString() {
        // Never null, so a page-less export shows an empty text rather than "null".
        return formula == null ? "" : formula;
    }
}
