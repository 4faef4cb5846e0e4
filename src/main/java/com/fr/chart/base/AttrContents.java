package com.fr.chart.base;

import com.fr.base.BaseXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.text.Format;

/**
 * What a data label or tooltip shows: a template such as "${VALUE}${PERCENT}", its position, text
 * attributes and the value and percent formats.
 */
public class AttrContents extends DataSeriesCondition {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "AttrContents";

    /**
     * The line break inside a label or tooltip.
     */
    public static final String RelineSeparation = "<br>";

    private String seriesLabel;
    /**
     * Position 1 is also the read default, so an absent attribute keeps this value.
     */
    private int position = 1;
    private TextAttr textAttr = new TextAttr();
    private Format format;
    private Format percentFormat;

    public AttrContents() {
    }

    public AttrContents(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public void setSeriesLabel(String seriesLabel) {
        this.seriesLabel = seriesLabel;
    }

    public String getSeriesLabel() {
        return seriesLabel;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setPercentFormat(Format percentFormat) {
        this.percentFormat = percentFormat;
    }

    public Format getPercentFormat() {
        return percentFormat;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void changeStyle(StyleContactWithConditionCollection style) {
        style.changeStyleAttrContents(this);
    }

    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("Attr".equals(tag)) {
            // A missing content attribute reads as null, and writeXML then leaves it out again.
            seriesLabel = reader.getAttrAsString("content", null);
            position = reader.getAttrAsInt("position", 1);
        } else if (TextAttr.XML_TAG.equals(tag)) {
            // Replaces the current TextAttr with a freshly read one instead of merging into it.
            textAttr = (TextAttr) reader.readXMLObject(new TextAttr());
        } else if ("Format".equals(tag)) {
            format = BaseXMLUtils.readFormat(reader);
        } else if ("PercentFormat".equals(tag)) {
            // Both formats are written as a Format child, so the percent format sits inside its
            // own PercentFormat tag; a bare Format at this level is always the value format.
            reader.readXMLObject(child -> {
                if (child.isChildNode() && "Format".equals(child.getTagName())) {
                    percentFormat = BaseXMLUtils.readFormat(child);
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.startTAG("Attr").attr("position", position);
        if (seriesLabel != null) {
            writer.attr("content", seriesLabel);
        }
        writer.end();
        // A null TextAttr writes nothing, and reading into a new instance then keeps its default
        // TextAttr.
        if (textAttr != null) {
            textAttr.writeXML(writer);
        }
        if (format != null) {
            BaseXMLUtils.writeFormat(writer, format);
        }
        if (percentFormat != null) {
            writer.startTAG("PercentFormat");
            BaseXMLUtils.writeFormat(writer, percentFormat);
            writer.end();
        }
        writer.end();
    }

    /**
     * TextAttr and both formats are copied, so changing them on the clone, such as a format's
     * pattern, leaves the original's objects untouched.
     */
    public Object clone() throws CloneNotSupportedException {
        AttrContents cloned = (AttrContents) super.clone();
        if (textAttr != null) {
            cloned.textAttr = (TextAttr) textAttr.clone();
        }
        if (format != null) {
            cloned.format = (Format) format.clone();
        }
        if (percentFormat != null) {
            cloned.percentFormat = (Format) percentFormat.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof AttrContents && ComparatorUtils.equals(((AttrContents) o).seriesLabel, seriesLabel)
                && ((AttrContents) o).position == position
                && ComparatorUtils.equals(((AttrContents) o).textAttr, textAttr)
                && ComparatorUtils.equals(((AttrContents) o).format, format)
                && ComparatorUtils.equals(((AttrContents) o).percentFormat, percentFormat);
    }
}
