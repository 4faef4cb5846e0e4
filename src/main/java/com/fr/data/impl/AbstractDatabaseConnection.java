package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * Shared part of the JDBC kinds of connection: charset conversion settings and testConnection.
 */
public abstract class AbstractDatabaseConnection implements Connection, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String CHARSET_TAG = "DBCharset";

    private String originalCharsetName;
    private String newCharsetName;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    /**
     * Opens a connection and closes it again; any failure is thrown.
     */
    public void testConnection() throws Exception {
        // Any exception from createConnection propagates, and a null result counts as a failure
        // too.
        java.sql.Connection connection = createConnection();
        if (connection == null) {
            throw new java.sql.SQLException("No connection was made.");
        }
        connection.close();
    }

    public boolean isDatabaseConnection() {
        return true;
    }

    public boolean isXMLAConnection() {
        return false;
    }

    public boolean isFineBIConnection() {
        return false;
    }

    public void readXML(XMLableReader reader) {
        // Only the DBCharset child is read. A missing attribute leaves its name null, which means
        // text is left as read.
        if (reader.isChildNode() && CHARSET_TAG.equals(reader.getTagName())) {
            originalCharsetName = reader.getAttrAsString("originalCharsetName", null);
            newCharsetName = reader.getAttrAsString("newCharsetName", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No tag is written when both names are null, so reading the XML back leaves both null.
        if (originalCharsetName != null || newCharsetName != null) {
            writer.startTAG(CHARSET_TAG);
            if (originalCharsetName != null) {
                writer.attr("originalCharsetName", originalCharsetName);
            }
            if (newCharsetName != null) {
                writer.attr("newCharsetName", newCharsetName);
            }
            writer.end();
        }
    }

    /**
     * Compares only the charset names.
     */
    public boolean equals(Object obj) {
        return obj instanceof AbstractDatabaseConnection
                && ComparatorUtils.equals(originalCharsetName, ((AbstractDatabaseConnection) obj).originalCharsetName)
                && ComparatorUtils.equals(newCharsetName, ((AbstractDatabaseConnection) obj).newCharsetName);
    }

    /**
     * A constant hash stays consistent with equals whatever equals compares, at the cost of every
     * instance hashing alike.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * A shallow copy is enough here, since both fields are Strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
