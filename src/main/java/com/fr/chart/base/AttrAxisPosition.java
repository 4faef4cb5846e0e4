package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The value axis a series is drawn against: "LEFT" (the y axis) or "RIGHT" (the second axis).
 */
public class AttrAxisPosition extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrAxisPosition";

    /**
     * The left value axis by default.
     */
    private String axisPosition = ChartConstants.AXIS_LEFT;

    public AttrAxisPosition() {
    }

    public AttrAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public void setAxisPosition(String axisPosition) {
        this.axisPosition = axisPosition;
    }

    public String getAxisPosition() {
        return axisPosition;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    /**
     * Leaves the style unchanged, unlike AttrAlpha and AttrBackground, which call their matching
     * changeStyle method.
     */
    public void changeStyle(StyleContactWithConditionCollection style) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute resets the position to the left axis, not to the value held
            // before.
            axisPosition = reader.getAttrAsString("axisPosition", ChartConstants.AXIS_LEFT);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("axisPosition", axisPosition).end();
        writer.end();
    }

    public boolean equals(Object o) {
        // Compares the position only.
        return o instanceof AttrAxisPosition && ComparatorUtils.equals(((AttrAxisPosition) o).axisPosition, axisPosition);
    }
}
