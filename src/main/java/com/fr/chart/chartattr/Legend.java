package com.fr.chart.chartattr;

import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend settings: position (1 top, 2 left, 3 bottom, 4 right), font, visibility and look.
 */
public class Legend extends GeneralInfo {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Legend";

    /**
     * Position codes stored in files and handed to the legend glyph. A new legend uses RIGHT.
     */
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    private int position = RIGHT;
    private boolean legendVisible = true;
    private FRFont frFont = FRFont.getInstance();

    public Legend() {
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setLegendVisible(boolean legendVisible) {
        this.legendVisible = legendVisible;
    }

    public boolean isLegendVisible() {
        return legendVisible;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * The drawn legend of the items, with this legend's font, position and look.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        LegendGlyph glyph = new LegendGlyph(items);
        // The glyph takes this legend as its general info, so the look inherited from GeneralInfo
        // is drawn with it.
        glyph.setGeneralInfo(this);
        glyph.setPosition(position);
        glyph.setVisible(legendVisible);
        glyph.setTextAttr(new TextAttr(frFont));
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // The Legend tag itself holds no settings; only its child nodes do.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // Missing attributes fall back to the defaults of a new legend: right side, visible.
            position = reader.getAttrAsInt("position", RIGHT);
            legendVisible = reader.getAttrAsBoolean("visible", true);
        } else if ("FRFont".equals(tag)) {
            frFont = TextAttr.readFRFont(reader);
        } else if (GeneralInfo.XML_TAG.equals(tag)) {
            // The inherited look is nested in its own GeneralInfo tag and read by GeneralInfo's
            // reader.
            reader.readXMLObject(child -> super.readXML(child));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Everything sits inside one Legend tag. Plot.readXML finds that tag by XML_TAG and hands
        // each child to readXML.
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("position", position).attr("visible", legendVisible).end();
        TextAttr.writeFRFont(writer, frFont);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object o) {
        return o instanceof Legend && super.equals(o) && ((Legend) o).position == position
                && ((Legend) o).legendVisible == legendVisible && ComparatorUtils.equals(((Legend) o).frFont, frFont);
    }
}
