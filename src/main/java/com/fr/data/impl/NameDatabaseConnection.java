package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A connection given by the name of one defined in the server's datasource settings; every call
 * goes to the connection that the name has at that moment.
 */
public class NameDatabaseConnection implements Connection, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "DatabaseName";

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The named connection, or null when no connection has this name.
     */
    private Connection getNamedConnection() {
        // Looked up on every call and never cached, so a connection renamed or redefined on the
        // server takes effect at once. A null name never reaches the manager.
        return name == null ? null : DatasourceManager.getInstance().getConnection(name);
    }

    private Connection requireNamedConnection() throws java.sql.SQLException {
        Connection connection = getNamedConnection();
        if (connection == null) {
            // createConnection and testConnection fail with the unknown name in the message,
            // rather than a NullPointerException on the missing connection.
            throw new java.sql.SQLException("No connection is named \"" + name + "\".");
        }
        return connection;
    }

    public java.sql.Connection createConnection() throws Exception {
        return requireNamedConnection().createConnection();
    }

    public void testConnection() throws Exception {
        requireNamedConnection().testConnection();
    }

    public String getDriver() {
        Connection connection = getNamedConnection();
        return connection == null ? null : connection.getDriver();
    }

    public String getOriginalCharsetName() {
        Connection connection = getNamedConnection();
        return connection == null ? null : connection.getOriginalCharsetName();
    }

    /**
     * Charsets belong to the named connection; they are not set through its name.
     */
    public void setOriginalCharsetName(String originalCharsetName) {
    }

    public String getNewCharsetName() {
        Connection connection = getNamedConnection();
        return connection == null ? null : connection.getNewCharsetName();
    }

    public void setNewCharsetName(String newCharsetName) {
    }

    public boolean isDatabaseConnection() {
        Connection connection = getNamedConnection();
        // An unknown name still counts as a database connection, while the XMLA and FineBI tests
        // answer false.
        return connection == null || connection.isDatabaseConnection();
    }

    public boolean isXMLAConnection() {
        Connection connection = getNamedConnection();
        return connection != null && connection.isXMLAConnection();
    }

    public boolean isFineBIConnection() {
        Connection connection = getNamedConnection();
        return connection != null && connection.isFineBIConnection();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            String value = reader.getElementValue();
            // A missing element value keeps the name already held.
            if (value != null) {
                name = value;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).textNode(name).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is a String, which cannot change, so the shallow copy is enough.
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Two instances are equal when their names are, whatever connection each name points to
        // now. hashCode agrees, giving 0 for a null name.
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "[Name]" + name;
    }
}
