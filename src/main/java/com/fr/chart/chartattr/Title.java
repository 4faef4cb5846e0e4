package com.fr.chart.chartattr;

import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.TextGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Font;

/**
 * The chart title: its text, font, position (0 centre, 2 left, 4 right) and visibility.
 */
public class Title extends GeneralInfo {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Title";

    /**
     * A new title has empty text, so it draws nothing until text is given.
     */
    private String textObject = "";
    private TextAttr textAttr = new TextAttr(FRFont.getInstance("SimSun", Font.BOLD, 12f));
    private int position = 0;
    private boolean titleVisible = true;

    public Title() {
    }

    public Title(String text) {
        this.textObject = text;
    }

    public void setTextObject(String textObject) {
        this.textObject = textObject;
    }

    public String getTextObject() {
        return textObject;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    /**
     * The drawn title; null when hidden or empty.
     */
    public TextGlyph createGlyph() {
        // Callers get null both for a hidden title and for null or empty text.
        if (!titleVisible || textObject == null || textObject.length() == 0) {
            return null;
        }
        TextGlyph glyph = new TextGlyph(textObject, textAttr);
        // The glyph links back to this title for its general info.
        glyph.setGeneralInfo(this);
        return glyph;
    }

    public void readXML(XMLableReader reader) {
        // readXML is called for each child node. The Title node itself carries nothing.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // Missing attributes give empty text, position 0 and a visible title.
            textObject = reader.getAttrAsString("text", "");
            position = reader.getAttrAsInt("position", 0);
            titleVisible = reader.getAttrAsBoolean("visible", true);
        } else if (TextAttr.XML_TAG.equals(tag)) {
            // The read TextAttr replaces the current one whole.
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if (GeneralInfo.XML_TAG.equals(tag)) {
            // The GeneralInfo child is read by the parent class.
            reader.readXMLObject(child -> super.readXML(child));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Null text is written as an empty text attribute.
        writer.startTAG("Attr").attr("text", textObject == null ? "" : textObject).attr("position", position)
                .attr("visible", titleVisible).end();
        // A null textAttr writes no TextAttr node. Reading into a new Title then keeps the default
        // bold 12-point font.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        // The GeneralInfo node is nested inside the Title tag, after Attr and TextAttr.
        super.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        Title cloned = (Title) super.clone();
        // textAttr is cloned so that font edits on the copy leave this title unchanged. textObject
        // is a String and can be shared.
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof Title && super.equals(o) && ComparatorUtils.equals(((Title) o).textObject, textObject)
                && ComparatorUtils.equals(((Title) o).textAttr, textAttr) && ((Title) o).position == position
                && ((Title) o).titleVisible == titleVisible;
    }
}
