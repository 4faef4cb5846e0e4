package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * An editor with a list of items: whether the user may type in it (directEdit), whether a typed
 * value that is no item is kept (customData), and whether repeated items are shown once
 * (removeRepeat).
 */
public abstract class CustomWriteAbleRepeatEditor extends FieldEditor {

    private static final long serialVersionUID = 1L;

    private boolean directEdit = true;
    private boolean customData = false;
    private boolean removeRepeat = false;

    public boolean isDirectEdit() {
        return directEdit;
    }

    public void setDirectEdit(boolean directEdit) {
        this.directEdit = directEdit;
    }

    public boolean isCustomData() {
        return customData;
    }

    public void setCustomData(boolean customData) {
        this.customData = customData;
    }

    public void setCustomData(Boolean customData) {
        // A null Boolean counts as false.
        this.customData = customData != null && customData.booleanValue();
    }

    public boolean isRemoveRepeat() {
        return removeRepeat;
    }

    public void setRemoveRepeat(boolean removeRepeat) {
        this.removeRepeat = removeRepeat;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        jo.put("directEdit", directEdit);
        jo.put("customData", customData);
        // Like writeXML, removeRepeat goes out only when it is set. directEdit and customData are
        // always sent.
        if (removeRepeat) {
            jo.put("removeRepeat", true);
        }
        return jo;
    }

    /**
     * The DirectEdit element: its attributes directEdit and customData (an old one holds only a
     * boolean, which subclasses read).
     */
    protected void readDirectEditXML(XMLableReader reader) {
        // A missing attribute keeps the field's current value.
        directEdit = reader.getAttrAsBoolean("directEdit", directEdit);
        customData = reader.getAttrAsBoolean("customData", customData);
        // The element text, when it is not blank, overrides the directEdit attribute. For example,
        // "<DirectEdit>false</DirectEdit>" turns directEdit off.
        String v = reader.getElementValue();
        if (v != null && v.trim().length() > 0) {
            directEdit = Boolean.valueOf(v.trim()).booleanValue();
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("DirectEdit".equals(tag)) {
                readDirectEditXML(reader);
            } else if ("RemoveRepeat".equals(tag)) {
                // Null, or any text other than "true" in any case, reads as false.
                removeRepeat = Boolean.valueOf(reader.getElementValue()).booleanValue();
            } else if ("CustomData".equals(tag)) {
                // A CustomData element sets the flag too. writeXML puts the flag into the
                // DirectEdit attributes instead.
                customData = Boolean.valueOf(reader.getElementValue()).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // This element is always written, so reading it back restores both flags.
        writer.startTAG("DirectEdit").attr("directEdit", directEdit).attr("customData", customData).end();
        if (removeRepeat) {
            writer.startTAG("RemoveRepeat").textNode("true").end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof CustomWriteAbleRepeatEditor && super.equals(obj)
                && directEdit == ((CustomWriteAbleRepeatEditor) obj).directEdit
                && customData == ((CustomWriteAbleRepeatEditor) obj).customData
                && removeRepeat == ((CustomWriteAbleRepeatEditor) obj).removeRepeat;
    }

    /**
     * Only the parent's fields feed the hash. Equal editors still hash alike, because equals also
     * requires super.equals.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
