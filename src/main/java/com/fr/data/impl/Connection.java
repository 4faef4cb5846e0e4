package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * A data connection definition (JDBC, JNDI, a named one, SAP, XMLA, FineBI) stored as XML.
 */
public interface Connection extends XMLable {

    /**
     * Opens a new JDBC connection; the caller closes it.
     */
    java.sql.Connection createConnection() throws Exception;

    /**
     * Throws when the connection can't be made.
     */
    void testConnection() throws Exception;

    String getDriver();

    /**
     * The charset the database really stores text in, or null to leave text as read.
     */
    String getOriginalCharsetName();

    /**
     * Text is converted only when this and the new charset name are both set and differ.
     */
    void setOriginalCharsetName(String originalCharsetName);

    /**
     * The charset the database driver decoded text with, or null to leave text as read.
     */
    String getNewCharsetName();

    void setNewCharsetName(String newCharsetName);

    boolean isDatabaseConnection();

    boolean isXMLAConnection();

    boolean isFineBIConnection();
}
