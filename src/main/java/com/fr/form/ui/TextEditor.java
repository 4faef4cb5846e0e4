package com.fr.form.ui;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A text editor: one line of text that is submitted with the form.
 */
public class TextEditor extends FieldEditor implements DataControl {

    private static final long serialVersionUID = 1L;

    private WidgetValue widgetValue;

    public String getXType() {
        return "text";
    }

    /**
     * A formula or text.
     */
    public int[] getValueType() {
        return new int[]{3, 1};
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && WidgetValue.XML_TAG.equals(reader.getTagName())) {
            // Each element gets a fresh WidgetValue, and a later element replaces an earlier one.
            widgetValue = new WidgetValue();
            reader.readXMLObject(widgetValue);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TextEditor t = (TextEditor) super.clone();
        // The value is cloned so that the copy and the original never share it.
        if (widgetValue != null) {
            t.widgetValue = (WidgetValue) widgetValue.clone();
        }
        return t;
    }
}
