package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * The border of a series' shapes: line style, colour and rounded corners.
 */
public class AttrBorder extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrBorder";

    /**
     * Style 0 means no border: ColorInfo.paintBorder draws nothing for it.
     */
    private int borderStyle = 0;
    private Color borderColor = Color.black;
    private boolean isRoundBorder = false;

    public AttrBorder() {
    }

    public AttrBorder(Color borderColor, int borderStyle, boolean isRoundBorder) {
        this.borderColor = borderColor;
        this.borderStyle = borderStyle;
        this.isRoundBorder = isRoundBorder;
    }

    public void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setRoundBorder(boolean isRoundBorder) {
        this.isRoundBorder = isRoundBorder;
    }

    public boolean isRoundBorder() {
        return isRoundBorder;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        style.changeStyleAttrBorder(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Missing attributes fall back to the field defaults, so a bare Attr tag gives no
            // border, black, square corners.
            borderStyle = reader.getAttrAsInt("borderStyle", 0);
            borderColor = reader.getAttrAsColor("borderColor", Color.black);
            isRoundBorder = reader.getAttrAsBoolean("isRoundBorder", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("borderStyle", borderStyle).attr("isRoundBorder", isRoundBorder);
        // A null colour is left out and reads back as black, so null does not survive a write and
        // read.
        if (borderColor != null) {
            // getRGB packs alpha with red, green and blue into one int, so a translucent border
            // keeps its alpha.
            writer.attr("borderColor", borderColor.getRGB());
        }
        writer.end();
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof AttrBorder && ((AttrBorder) o).borderStyle == borderStyle
                && ((AttrBorder) o).isRoundBorder == isRoundBorder
                && ComparatorUtils.equals(((AttrBorder) o).borderColor, borderColor);
    }
}
