package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A widget that is on or off (a check box): its text and its value, true when on.
 */
public abstract class ToggleButton extends FieldEditor implements DataControl {

    private static final long serialVersionUID = 1L;

    private String text;
    private WidgetValue widgetValue;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * Formula, boolean, then text.
     */
    public int[] getValueType() {
        // A formula is tried first, then a boolean, then text.
        return new int[]{3, 5, 1};
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        // Text goes out only when set. A null text leaves the key out entirely.
        if (text != null) {
            jo.put("text", text);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Text".equals(tag)) {
                text = reader.getElementValue();
            } else if ("widgetValue".equals(tag)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        // The value is written after Text and only when it is present.
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ToggleButton && super.equals(obj) && ComparatorUtils.equals(text, ((ToggleButton) obj).text)
                && ComparatorUtils.equals(widgetValue, ((ToggleButton) obj).widgetValue);
    }

    /**
     * Only the parent's fields feed the hash. This stays consistent with equals.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
