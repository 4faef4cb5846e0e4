package com.fr.base.core;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A name and a value, as a sub-report passes parameters: written as
 * &lt;KV key="name"&gt;&lt;O t="..."&gt;value&lt;/O&gt;&lt;/KV&gt;.
 */
public class KV implements Cloneable {

    private String key;
    private Object value;

    /**
     * Private: instances are made only by readKTVArray.
     */
    private KV(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads the KV (or older KTV) children of the element the reader is on.
     */
    public static KV[] readKTVArray(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                // The older KTV tag is accepted on reading, but writeXML always writes KV, so a
                // round trip converts it.
                if (r.isChildNode() && ("KV".equals(r.getTagName()) || "KTV".equals(r.getTagName()))) {
                    // A missing key attribute gives a null key. The value stays null when no O
                    // child follows.
                    final KV kv = new KV(r.getAttrAsString("key", null), null);
                    r.readXMLObject(new XMLReadable() {
                        public void readXML(XMLableReader vr) {
                            if (vr.isChildNode() && "O".equals(vr.getTagName())) {
                                // With several O children, the last one read wins.
                                kv.value = GeneralXMLTools.readObject(vr);
                            }
                        }
                    });
                    list.add(kv);
                }
            }
        });
        return (KV[]) list.toArray(new KV[list.size()]);
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("KV").attr("key", key);
        GeneralXMLTools.writeObject(writer, value);
        writer.end();
    }

    /**
     * Shallow: the value object is shared with the clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
