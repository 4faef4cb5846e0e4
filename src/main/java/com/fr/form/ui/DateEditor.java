package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A date editor: its value is a date written in its format (yyyy-MM-dd by default).
 */
public class DateEditor extends FieldEditor implements DataControl {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String formatText = DEFAULT_FORMAT;
    private WidgetValue widgetValue;

    public String getXType() {
        return "datetime";
    }

    public String getFormatText() {
        return formatText;
    }

    public void setFormatText(String formatText) {
        // Null falls back to yyyy-MM-dd, so formatText is never null and the format attribute
        // always has a value.
        this.formatText = formatText == null ? DEFAULT_FORMAT : formatText;
    }

    /**
     * A formula, a date or text.
     */
    public int[] getValueType() {
        return new int[]{3, 4, 1};
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            if ("DateAttr".equals(reader.getTagName())) {
                // A missing format attribute gives the default.
                setFormatText(reader.getAttrAsString("format", DEFAULT_FORMAT));
            } else if (WidgetValue.XML_TAG.equals(reader.getTagName())) {
                // Each element gets a fresh WidgetValue, and a later element replaces an earlier
                // one.
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("DateAttr").attr("format", formatText).end();
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DateEditor d = (DateEditor) super.clone();
        // The value is cloned so that editing the copy's value leaves the original untouched.
        if (widgetValue != null) {
            d.widgetValue = (WidgetValue) widgetValue.clone();
        }
        return d;
    }

    public boolean equals(Object obj) {
        return obj instanceof DateEditor && super.equals(obj) && ComparatorUtils.equals(formatText, ((DateEditor) obj).formatText)
                && ComparatorUtils.equals(widgetValue, ((DateEditor) obj).widgetValue);
    }

    /**
     * The hash takes only the parent's fields. equals still implies an equal hash.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
