package com.fr.data.core.datasource;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A data source read from a file, by path (relative paths are under the Env).
 */
public class FileDataSource implements DataSource, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "FileDataSourceAttr";

    private String filePath;

    public FileDataSource() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            // With no filePath attribute the path is null.
            filePath = reader.getAttrAsString("filePath", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("filePath", filePath).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough: the only field is a String.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof FileDataSource && ComparatorUtils.equals(filePath, ((FileDataSource) obj).filePath);
    }

    public int hashCode() {
        // Hashes the same field equals compares, null as 0.
        return filePath == null ? 0 : filePath.hashCode();
    }
}
