package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A field of an ad hoc report: the data column it shows. The kinds of columns (group, summary,
 * calculated ...) add their own settings on top.
 */
public class SimpleADHOCColumn implements JSONTransform, XMLable {
    public static final String XML_TAG = "ADHOCColumn";

    private String columnName;

    public SimpleADHOCColumn() {
    }

    public SimpleADHOCColumn(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public JSONObject createJSON() throws Exception {
        JSONObject jo = new JSONObject();
        // A null name writes no "name" key. parseJSON then leaves the current name as it is, so a
        // null name survives a round trip.
        if (columnName != null) {
            jo.put("name", columnName);
        }
        return jo;
    }

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("name")) {
            this.columnName = jo.getString("name");
        }
    }

    public void readXML(XMLableReader reader) {
        // Only a CN child sets the name; other tags are ignored here.
        if (reader.isChildNode() && "CN".equals(reader.getTagName())) {
            this.columnName = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (columnName != null) {
            writer.startTAG("CN").textNode(columnName).end();
        }
    }

    /**
     * A shallow copy. columnName is a String and can't change, so the copy shares nothing
     * changeable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Null when no name is set.
     */
    public String toString() {
        return columnName;
    }
}
