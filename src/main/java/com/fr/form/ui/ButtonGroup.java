package com.fr.form.ui;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.Iterator;

/**
 * A group of buttons (check boxes or radios), one per item of its dictionary, laid out
 * columnsInRow to a row (0: all on one row).
 */
public abstract class ButtonGroup extends FieldEditor implements DictionaryContainer, DataControl {

    private static final long serialVersionUID = 1L;

    /**
     * Width in pixels of a button's image.
     */
    public static final int IMAGE_WIDTH = 13;

    private Dictionary dictionary;
    private int columnsInRow = 0;
    private boolean adaptive = true;
    private WidgetValue widgetValue;

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public int getColumnsInRow() {
        return columnsInRow;
    }

    public void setColumnsInRow(int columnsInRow) {
        this.columnsInRow = columnsInRow;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setAdaptive(boolean adaptive) {
        this.adaptive = adaptive;
    }

    public WidgetValue getWidgetValue() {
        return widgetValue;
    }

    public void setWidgetValue(WidgetValue widgetValue) {
        this.widgetValue = widgetValue;
    }

    /**
     * Formula, number, text.
     */
    public int[] getValueType() {
        return new int[]{3, 0, 1};
    }

    public boolean hasDataOnInit() {
        return true;
    }

    /**
     * The parameters the dictionary depends on.
     */
    public String[] dependence(Calculator calculator) {
        // With no dictionary this returns an empty array, not null.
        return dictionary == null ? new String[0] : dictionary.getDependence(calculator);
    }

    /**
     * The buttons: [{value: model, text: view}] of the dictionary's items.
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        JSONArray ja = new JSONArray();
        if (dictionary == null) {
            return ja;
        }
        // The dictionary is reset before each listing.
        dictionary.reset();
        for (Iterator it = dictionary.entrys(calculator); it.hasNext(); ) {
            Dictionary.MV mv = (Dictionary.MV) it.next();
            // There is one {value, text} per item, in dictionary order.
            ja.put(new JSONObject().put("value", mv.getModel()).put("text", mv.getView()));
        }
        return ja;
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        // A value of 0 or below is left out of the config.
        if (columnsInRow > 0) {
            jo.put("columnsInRow", columnsInRow);
        }
        // adaptive is always sent, even when it is the default.
        jo.put("adaptive", adaptive);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The superclass reads first; the children below are this group's own.
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            // Three tag names are accepted for the dictionary, but it is always written back as
            // "Dictionary".
            if ("Dictionary".equals(tag) || "MVList".equals(tag) || "Dict".equals(tag)) {
                dictionary = DataCoreXmlUtils.readXMLDictionary(reader);
            } else if ("widgetValue".equals(tag)) {
                widgetValue = new WidgetValue();
                reader.readXMLObject(widgetValue);
            } else if ("ColumnsInRow".equals(tag) || "ButtonGroupAttr".equals(tag)) {
                columnsInRow = reader.getAttrAsInt("columnsInRow", columnsInRow);
                adaptive = reader.getAttrAsBoolean("adaptive", adaptive);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // This element is always written, defaults included, so both values survive a round trip.
        writer.startTAG("ButtonGroupAttr").attr("columnsInRow", columnsInRow).attr("adaptive", adaptive).end();
        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
        if (widgetValue != null) {
            widgetValue.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ButtonGroup && super.equals(obj) && ComparatorUtils.equals(dictionary, ((ButtonGroup) obj).dictionary)
                && columnsInRow == ((ButtonGroup) obj).columnsInRow && adaptive == ((ButtonGroup) obj).adaptive
                && ComparatorUtils.equals(widgetValue, ((ButtonGroup) obj).widgetValue);
    }

    public int hashCode() {
        // Only the superclass is hashed; groups that are equal have an equal superclass part.
        return super.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ButtonGroup bg = (ButtonGroup) super.clone();
        // The dictionary is cloned so the copy's items are independent. The widget value stays
        // shared with the original.
        if (dictionary != null) {
            bg.dictionary = (Dictionary) dictionary.clone();
        }
        return bg;
    }
}
