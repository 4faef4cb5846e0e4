package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The marker drawn at each data point, by the marker class name ("RoundFilledMarker", "NullMarker" ...).
 */
public class AttrMarkerType extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrMarkerType";

    /**
     * A marker class name; the same name is the default when the attribute is missing.
     */
    private String markerType = "RoundFilledMarker";

    public AttrMarkerType() {
    }

    public AttrMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    public String getMarkerType() {
        return markerType;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    /**
     * Left empty: neither ColorInfo nor LineStyleInfo has a marker to set.
     */
    public void changeStyle(StyleContactWithConditionCollection style) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            markerType = reader.getAttrAsString("markerType", "RoundFilledMarker");
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("markerType", markerType).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrMarkerType && ComparatorUtils.equals(((AttrMarkerType) o).markerType, markerType);
    }
}
