package com.fr.data.core.datasource;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataSource;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * A data source read from a URL.
 */
public class URLDataSource implements DataSource, Serializable {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "URLDataSourceAttr";

    private String url;

    public URLDataSource() {
    }

    public void readXML(XMLableReader reader) {
        // Only a URLDataSourceAttr child element sets the url; any other element leaves it
        // unchanged, and a missing attribute makes it null.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            url = reader.getAttrAsString("url", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The tag must match the one readXML checks, or the url is not read back.
        writer.startTAG(XML_TAG).attr("url", url).end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof URLDataSource && ComparatorUtils.equals(url, ((URLDataSource) obj).url);
    }

    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
