package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.awt.Font;

/**
 * Font, rotation and alignment of a chart text (axis labels, titles, data labels).
 */
public class TextAttr implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "TextAttr";

    /**
     * readFRFont falls back to this same name, style and size when attributes are missing.
     */
    private FRFont frFont = FRFont.getInstance("SimSun", Font.PLAIN, 9f);
    private int rotation = 0;
    private int alignText = 0;

    public TextAttr() {
    }

    public TextAttr(FRFont frFont) {
        this.frFont = frFont;
    }

    public void setFRFont(FRFont frFont) {
        this.frFont = frFont;
    }

    public FRFont getFRFont() {
        return frFont;
    }

    /**
     * Rotation in degrees, -90..90.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setAlignText(int alignText) {
        this.alignText = alignText;
    }

    public int getAlignText() {
        return alignText;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("rotation", rotation);
        jo.put("alignText", alignText);
        if (frFont != null) {
            jo.put("font", frFont.getName());
            // getSize2D keeps fractional sizes such as 9.5.
            jo.put("fontSize", frFont.getSize2D());
            jo.put("fontStyle", frFont.getStyle());
            jo.put("color", StableUtils.javaColorToCSSColor(frFont.getForeground()));
        }
        return jo;
    }

    /**
     * This is called for each child element. Only "Attr" and "FRFont" children are read, and any
     * other tag is ignored.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // Missing attributes fall back to 0, the same as the field defaults.
            rotation = reader.getAttrAsInt("rotation", 0);
            alignText = reader.getAttrAsInt("alignText", 0);
        } else if ("FRFont".equals(tag)) {
            frFont = readFRFont(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("rotation", rotation).attr("alignText", alignText).end();
        writeFRFont(writer, frFont);
        writer.end();
    }

    /**
     * Writes &lt;FRFont name style size foreground&gt;; nothing for null.
     */
    public static void writeFRFont(XMLPrintWriter writer, FRFont font) {
        if (font == null) {
            return;
        }
        writer.startTAG("FRFont").attr("name", font.getName()).attr("style", font.getStyle()).attr("size", font.getSize2D());
        if (font.getForeground() != null) {
            // The colour is written as Color.getRGB's packed int, alpha bits included. It is left
            // out when the font has no foreground.
            writer.attr("foreground", font.getForeground().getRGB());
        }
        writer.end();
    }

    public static FRFont readFRFont(XMLableReader reader) {
        FRFont font = FRFont.getInstance(reader.getAttrAsString("name", "SimSun"), reader.getAttrAsInt("style", Font.PLAIN),
                reader.getAttrAsFloat("size", 9f));
        Color fg = reader.getAttrAsColor("foreground", null);
        // Without a foreground attribute, the font keeps the colour FRFont.getInstance gives it.
        return fg == null ? font : font.applyForeground(fg);
    }

    /**
     * The copy is shallow, so the clone shares the same FRFont instance.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof TextAttr && ComparatorUtils.equals(((TextAttr) o).frFont, frFont)
                && ((TextAttr) o).rotation == rotation && ((TextAttr) o).alignText == alignText;
    }

    /**
     * alignText is left out of the hash. Objects that are equal still hash alike, because equals
     * checks font and rotation too.
     */
    public int hashCode() {
        return (frFont == null ? 0 : frFont.hashCode()) * 31 + rotation;
    }
}
