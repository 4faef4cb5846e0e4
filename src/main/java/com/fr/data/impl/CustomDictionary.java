package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary whose pairs are written in the template: value and text for each choice.
 */
public class CustomDictionary extends AbstractDict {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "CustomDictAttr";

    private List<Dictionary.MV> pairs = new ArrayList<Dictionary.MV>();

    public CustomDictionary() {
    }

    public Iterator entrys(Calculator calculator) {
        // Iterates over a copy, so changing pairs while iterating can't break the iterator.
        return new ArrayList<Dictionary.MV>(pairs).iterator();
    }

    /**
     * Reads the Dict children (key, value) of CustomDictAttr.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // Drops the pairs already held, so reading the XML again doesn't append duplicates.
            pairs.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Dict".equals(r.getTagName())) {
                        String key = r.getAttrAsString("key", null);
                        // When the value attribute is missing, the key is used as the value.
                        pairs.add(new Dictionary.MV(key, r.getAttrAsString("value", key)));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG);
        for (int i = 0; i < pairs.size(); i++) {
            Dictionary.MV mv = pairs.get(i);
            // The model and view are written through toString, so they read back as strings.
            writer.startTAG("Dict").attr("key", mv.getModel() == null ? null : mv.getModel().toString())
                    .attr("value", mv.getView() == null ? null : mv.getView().toString()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        CustomDictionary cloned = (CustomDictionary) super.clone();
        // A new list lets the clone's pairs change independently. The MV entries themselves are
        // shared.
        cloned.pairs = new ArrayList<Dictionary.MV>(pairs);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomDictionary && super.equals(obj) && ComparatorUtils.equals(pairs, ((CustomDictionary) obj).pairs);
    }

    /**
     * Leaves out super's fields. This stays consistent with equals, which requires equal pairs.
     */
    public int hashCode() {
        return pairs.hashCode();
    }

    public String toString() {
        return "CustomDict" + pairs;
    }
}
