package com.fr.chart.chartglyph;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * The data table shown below a plot instead of its category axis.
 */
public class DataSheet extends GeneralInfo {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "DataSheet";

    /**
     * Hidden until it is turned on or read as visible from the XML.
     */
    private boolean visible = false;
    private FRFont font = FRFont.getInstance();
    private Format format;

    public DataSheet() {
        // The default border style is 1. Reading the nested GeneralInfo tag may overwrite it.
        setBorderStyle(1);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void readXML(XMLableReader reader) {
        // Acts only on a child node tagged DataSheet and ignores other tags.
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (XML_TAG.equals(tag)) {
            reader.readXMLObject(child -> {
                if (!child.isChildNode()) {
                    return;
                }
                String t = child.getTagName();
                if ("Attr".equals(t)) {
                    // A missing isVisible attribute reads as hidden.
                    visible = child.getAttrAsBoolean("isVisible", false);
                } else if ("FRFont".equals(t)) {
                    font = TextAttr.readFRFont(child);
                } else if ("Format".equals(t)) {
                    format = BaseXMLUtils.readFormat(child);
                } else if (GeneralInfo.XML_TAG.equals(t)) {
                    // The base attributes are read from a GeneralInfo tag nested inside DataSheet.
                    child.readXMLObject(grand -> super.readXML(grand));
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // The write order is Attr, font, format, then the base attributes, all inside one
        // DataSheet tag.
        writer.startTAG("Attr").attr("isVisible", visible).end();
        TextAttr.writeFRFont(writer, font);
        BaseXMLUtils.writeFormat(writer, format);
        super.writeXML(writer);
        writer.end();
    }
}
