package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Opacity (0..1) of a series.
 */
public class AttrAlpha extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrAlpha";

    /**
     * 1.0 is fully opaque. The setters do no range check, so values outside 0..1 are kept as
     * given.
     */
    private float alpha = 1.0f;

    public AttrAlpha() {
    }

    public AttrAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getAlpha() {
        return alpha;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        style.changeStyleAttrAlpha(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute gives full opacity, 1.0, not the value held before.
            alpha = reader.getAttrAsFloat("alpha", 1.0f);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("alpha", alpha).end();
        writer.end();
    }

    public boolean equals(Object o) {
        // Compares alpha only, through ComparatorUtils on the boxed floats.
        return o instanceof AttrAlpha && ComparatorUtils.equals(((AttrAlpha) o).alpha, alpha);
    }
}
