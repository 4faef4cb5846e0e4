package com.fr.chart.chartdata;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One titled value of a map area (e.g. "Sales" 300).
 */
public class MapTitleValue implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "MapTitleValue";

    /**
     * The title is never null unless it is set that way.
     */
    private String title = "";
    private double value;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Only the "Attr" child is read. A missing title reads as "" and a missing value as 0.
            title = reader.getAttrAsString("title", "");
            value = reader.getAttrAsDouble("value", 0);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null title is written as "", so it reads back as "" rather than null.
        writer.startTAG("Attr").attr("title", title == null ? "" : title).attr("value", value).end();
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough here, because both fields are a String and a double.
        return super.clone();
    }

    public boolean equals(Object o) {
        // Values compare with ==, so 0.0 equals -0.0 and NaN never equals itself.
        return o instanceof MapTitleValue && ComparatorUtils.equals(((MapTitleValue) o).title, title)
                && ((MapTitleValue) o).value == value;
    }
}
