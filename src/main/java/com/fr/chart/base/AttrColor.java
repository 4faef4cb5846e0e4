package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The colour of a series.
 */
public class AttrColor extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrColor";

    /**
     * Null means no colour: ColorInfo then fills nothing and LineStyleInfo draws no line.
     */
    private Color seriesColor;

    public AttrColor() {
    }

    public AttrColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public void setSeriesColor(Color seriesColor) {
        this.seriesColor = seriesColor;
    }

    public Color getSeriesColor() {
        return seriesColor;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        // The same class is a fill colour in ColorInfo and a line colour in LineStyleInfo.
        style.changeStyleAttrColor(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            seriesColor = reader.getAttrAsColor("seriesColor", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr");
        // A null colour is left out and reads back as null, so it survives a write and read.
        if (seriesColor != null) {
            writer.attr("seriesColor", seriesColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrColor && ComparatorUtils.equals(((AttrColor) o).seriesColor, seriesColor);
    }
}
