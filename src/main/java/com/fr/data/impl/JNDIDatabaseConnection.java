package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A connection taken from a javax.sql.DataSource looked up by its JNDI name (for example one the
 * servlet container provides), with optional naming-context properties.
 */
public class JNDIDatabaseConnection extends AbstractDatabaseConnection {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "JNDIDatabaseAttr";

    private String jndiName;
    private Hashtable<String, String> contextHashtable = new Hashtable<String, String>();

    /**
     * The initial-context factory class, the nearest thing a JNDI connection has to a driver.
     */
    public String getDriver() {
        // null when no factory property is set.
        return contextHashtable.get(Context.INITIAL_CONTEXT_FACTORY);
    }

    public java.sql.Connection createConnection() throws Exception {
        // Only null is refused here; an empty name is passed to lookup.
        if (jndiName == null) {
            throw new java.sql.SQLException("No JNDI name is set.");
        }
        // With no properties the default InitialContext is made, which takes its settings from the
        // environment, such as system properties and jndi.properties.
        InitialContext context = contextHashtable.isEmpty() ? new InitialContext() : new InitialContext(contextHashtable);
        try {
            Object found = context.lookup(jndiName);
            // Anything but a DataSource, null included, is refused.
            if (!(found instanceof DataSource)) {
                throw new java.sql.SQLException("\"" + jndiName + "\" is not a DataSource.");
            }
            // The connection is taken before the context is closed in finally.
            return ((DataSource) found).getConnection();
        } finally {
            context.close();
        }
    }

    /**
     * Reads the jndiName attribute and the Context children (name, value) of JNDIDatabaseAttr.
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // A missing jndiName keeps the current one.
            jndiName = reader.getAttrAsString("jndiName", jndiName);
            // The properties are replaced, not merged; a Context entry missing its name or value
            // is skipped.
            contextHashtable.clear();
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Context".equals(r.getTagName())) {
                        String key = r.getAttrAsString("name", null);
                        String value = r.getAttrAsString("value", null);
                        if (key != null && value != null) {
                            contextHashtable.put(key, value);
                        }
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("jndiName", jndiName);
        // Hashtable order is unspecified, so Context children may come out in any order; equals
        // compares them as a map.
        for (Iterator<Map.Entry<String, String>> it = contextHashtable.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            writer.startTAG("Context").attr("name", entry.getKey()).attr("value", entry.getValue()).end();
        }
        writer.end();
        super.writeXML(writer);
    }

    public Object clone() throws CloneNotSupportedException {
        JNDIDatabaseConnection cloned = (JNDIDatabaseConnection) super.clone();
        // Copied so the clone's properties can change on their own.
        cloned.contextHashtable = new Hashtable<String, String>(contextHashtable);
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof JNDIDatabaseConnection && super.equals(obj)
                && ComparatorUtils.equals(jndiName, ((JNDIDatabaseConnection) obj).jndiName)
                && ComparatorUtils.equals(contextHashtable, ((JNDIDatabaseConnection) obj).contextHashtable);
    }

    public int hashCode() {
        // Equal connections have equal JNDI names, so this hash agrees with equals.
        return jndiName == null ? 0 : jndiName.hashCode();
    }

    public String toString() {
        return "[JNDI]" + jndiName;
    }
}
