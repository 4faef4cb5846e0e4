package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A background (fill) for a series instead of its plain colour.
 */
public class AttrBackground extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBackground";

    /**
     * Null means no background. writeXML then writes an empty element, which leaves the field
     * untouched when read back.
     */
    private Background seriesBackground;

    public AttrBackground() {
    }

    public AttrBackground(Background seriesBackground) {
        this.seriesBackground = seriesBackground;
    }

    public void setSeriesBackground(Background seriesBackground) {
        this.seriesBackground = seriesBackground;
    }

    public Background getSeriesBackground() {
        return seriesBackground;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        // Passes itself so the style can take the background from it.
        style.changeStyleAttrBackground(this);
    }

    public void readXML(XMLableReader reader) {
        // Only a "Background" child is read. An element without one leaves the field as it was, so
        // a reused object keeps its old background.
        if (reader.isChildNode() && "Background".equals(reader.getTagName())) {
            seriesBackground = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (seriesBackground != null) {
            BaseXMLUtils.writeBackground(writer, seriesBackground);
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // Compares the background only.
        return o instanceof AttrBackground && ComparatorUtils.equals(((AttrBackground) o).seriesBackground, seriesBackground);
    }
}
