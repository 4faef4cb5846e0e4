package com.fr.js;

import com.fr.general.ComparatorUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A script given as its text.
 */
public class JavaScriptImpl implements JavaScript, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public JavaScriptImpl() {
    }

    public JavaScriptImpl(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String createJS(Repository repo) {
        // A null content gives an empty script, never null.
        return content == null ? "" : content;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Content".equals(reader.getTagName())) {
            content = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null content is written as an empty Content element.
        writer.startTAG("Content").textNode(content == null ? "" : content).end();
    }

    /**
     * A shallow copy. The content is an immutable String, so nothing mutable is shared.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof JavaScriptImpl && ComparatorUtils.equals(content, ((JavaScriptImpl) obj).content);
    }

    public int hashCode() {
        // Agrees with equals: equal contents give equal hashes, and a null content gives 0.
        return content == null ? 0 : content.hashCode();
    }

    public String toString() {
        // Returns null while no content has been set.
        return content;
    }
}
