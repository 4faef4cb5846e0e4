package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The line style (a Constants line style: 0 none, 1 thin, 5 medium ...) of a series line.
 */
public class AttrLineStyle extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrLineStyle";

    /**
     * 1 is also the read default; 0 makes LineStyleInfo draw nothing, not even its shadow or glow.
     */
    private int lineStyle = 1;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        style.changeStyleAttrLineStyle(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            lineStyle = reader.getAttrAsInt("lineStyle", 1);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Always written, so every value, 0 included, reads back unchanged.
        writer.startTAG("Attr").attr("lineStyle", lineStyle).end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrLineStyle && ((AttrLineStyle) o).lineStyle == lineStyle;
    }
}
