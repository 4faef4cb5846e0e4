package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The colour scheme of a plot: the default palette, a list of colours (COLOR_ACC) or a gradient
 * between two colours (COLOR_GRADIENT).
 */
public class AttrFillStyle implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrFillStyle";

    private int colorStyle = ChartConstants.COLOR_DEFAULT;
    /**
     * Entries must be non-null, since writeXML calls getRGB on each.
     */
    private List<Color> colorList = new ArrayList<Color>();
    private String fillStyleName = "";

    public AttrFillStyle() {
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void setFillStyleName(String fillStyleName) {
        this.fillStyleName = fillStyleName;
    }

    public String getFillStyleName() {
        return fillStyleName;
    }

    public void addFillColor(Color color) {
        colorList.add(color);
    }

    public void clearColors() {
        colorList.clear();
    }

    public int getColorSize() {
        return colorList.size();
    }

    /**
     * The colour at the index, cycling through the list; null when the list is empty.
     */
    public Color getColorIndex(int index) {
        if (colorList.isEmpty()) {
            return null;
        }
        // The index must be 0 or more: with 5 colours, index 7 gives colour 2, but a negative
        // index leaves a negative remainder and get throws.
        return colorList.get(index % colorList.size());
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            colorStyle = reader.getAttrAsInt("colorStyle", ChartConstants.COLOR_DEFAULT);
            fillStyleName = reader.getAttrAsString("fillStyleName", "");
            // The Attr child resets the list, so it must come before the FillColor children;
            // writeXML writes it first.
            colorList.clear();
        } else if ("FillColor".equals(tag)) {
            Color color = reader.getAttrAsColor("color", null);
            // A FillColor without a readable colour is skipped, not added as null.
            if (color != null) {
                colorList.add(color);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("colorStyle", colorStyle).attr("fillStyleName", fillStyleName).end();
        for (Color color : colorList) {
            writer.startTAG("FillColor").attr("color", color.getRGB()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        AttrFillStyle cloned = (AttrFillStyle) super.clone();
        // The list is copied so adding or clearing colours on the clone leaves the original's list
        // alone; the Color objects are immutable and shared.
        cloned.colorList = new ArrayList<Color>(colorList);
        return cloned;
    }

    public boolean equals(Object o) {
        // The lists are compared in order, so the same colours in another order are not equal.
        return o instanceof AttrFillStyle && ((AttrFillStyle) o).colorStyle == colorStyle
                && ComparatorUtils.equals(((AttrFillStyle) o).colorList, colorList)
                && ComparatorUtils.equals(((AttrFillStyle) o).fillStyleName, fillStyleName);
    }
}
