package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A plot drawn in a rectangle between axes, with optional banded (interval) backgrounds.
 */
public abstract class RectanglePlot extends Plot {
    private static final long serialVersionUID = 1L;

    /**
     * A null colour means no banding on that direction. Colours are written only when set and read
     * back as null when absent.
     */
    private Color horizontalIntervalBackgroundColor;
    private Color verticalIntervalBackgroundColor;
    private boolean interactiveAxisTooltip = false;

    public void setHorizontalIntervalBackgroundColor(Color color) {
        this.horizontalIntervalBackgroundColor = color;
    }

    public Color getHorizontalIntervalBackgroundColor() {
        return horizontalIntervalBackgroundColor;
    }

    public void setVerticalIntervalBackgroundColor(Color color) {
        this.verticalIntervalBackgroundColor = color;
    }

    public Color getVerticalIntervalBackgroundColor() {
        return verticalIntervalBackgroundColor;
    }

    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
        this.interactiveAxisTooltip = interactiveAxisTooltip;
    }

    public boolean isInteractiveAxisTooltip() {
        return interactiveAxisTooltip;
    }

    /**
     * Passes the banded backgrounds; subclasses have made and set the axis glyphs before.
     */
    public void installAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData data) {
        // The axis glyphs must already be set on plotGlyph. This step only passes the band colours
        // and the tooltip flag.
        plotGlyph.setHorizontalIntervalBackgroundColor(horizontalIntervalBackgroundColor);
        plotGlyph.setVerticalIntervalBackgroundColor(verticalIntervalBackgroundColor);
        plotGlyph.setInteractiveAxisTooltip(interactiveAxisTooltip);
    }

    /**
     * Every plot of this kind has axes.
     */
    public boolean isHaveAxis() {
        return true;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // An attribute missing from RectanglePlotAttr falls back to the field default: null
        // colours and tooltip off.
        if (reader.isChildNode() && "RectanglePlotAttr".equals(reader.getTagName())) {
            horizontalIntervalBackgroundColor = reader.getAttrAsColor("horizontalIntervalBackgroundColor", null);
            verticalIntervalBackgroundColor = reader.getAttrAsColor("verticalIntervalBackgroundColor", null);
            interactiveAxisTooltip = reader.getAttrAsBoolean("interactiveAxisTooltip", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // The tag stays open until end(), so the optional colour attributes can be appended.
        // Colours are written as packed ARGB ints from getRGB, alpha included.
        writer.startTAG("RectanglePlotAttr").attr("interactiveAxisTooltip", interactiveAxisTooltip);
        if (horizontalIntervalBackgroundColor != null) {
            writer.attr("horizontalIntervalBackgroundColor", horizontalIntervalBackgroundColor.getRGB());
        }
        if (verticalIntervalBackgroundColor != null) {
            writer.attr("verticalIntervalBackgroundColor", verticalIntervalBackgroundColor.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object o) {
        // ComparatorUtils is used because either colour may be null.
        return o instanceof RectanglePlot && super.equals(o)
                && ComparatorUtils.equals(((RectanglePlot) o).horizontalIntervalBackgroundColor, horizontalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlot) o).verticalIntervalBackgroundColor, verticalIntervalBackgroundColor)
                && ((RectanglePlot) o).interactiveAxisTooltip == interactiveAxisTooltip;
    }
}
