package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A button placed freely in a form: its text and the keys that press it (e.g. "enter").
 */
public class FreeButton extends Widget {

    private static final long serialVersionUID = 1L;

    private String text;
    private String hotkeys;

    public FreeButton() {
    }

    public FreeButton(String text) {
        this.text = text;
    }

    public String getXType() {
        return "freebutton";
    }

    public boolean isEditor() {
        return false;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHotkeys() {
        return hotkeys;
    }

    public void setHotkeys(String hotkeys) {
        this.hotkeys = hotkeys;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        // Text is always in the config, with null sent as "". Hotkeys go out only when set.
        jo.put("text", text == null ? "" : text);
        if (hotkeys != null) {
            jo.put("hotkeys", hotkeys);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Text".equals(tag)) {
                text = reader.getElementValue();
            } else if ("Hotkeys".equals(tag)) {
                hotkeys = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A null text writes no Text element, so reading it back leaves text null. equals tells
        // null from "", although the config sends both as "".
        if (text != null) {
            writer.startTAG("Text").textNode(text).end();
        }
        if (hotkeys != null) {
            writer.startTAG("Hotkeys").textNode(hotkeys).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FreeButton && super.equals(obj) && ComparatorUtils.equals(text, ((FreeButton) obj).text)
                && ComparatorUtils.equals(hotkeys, ((FreeButton) obj).hotkeys);
    }

    /**
     * Only the parent's fields feed the hash. This stays consistent with equals.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
