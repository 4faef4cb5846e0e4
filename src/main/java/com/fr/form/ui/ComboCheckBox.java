package com.fr.form.ui;

import com.fr.form.data.FilterComboCheckData;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A drop-down where several items are checked: its value is an array, or text joined by the
 * delimiter between startSymbol and endSymbol; a filter may hold several terms split by the
 * delimiter.
 */
public class ComboCheckBox extends ComboBox {

    private static final long serialVersionUID = 1L;

    private String delimiter = ",";
    private String startSymbol = "";
    private String endSymbol = "";
    private boolean returnString = false;

    public String getXType() {
        return "combocheckbox";
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isReturnString() {
        return returnString;
    }

    public void setReturnString(boolean returnString) {
        this.returnString = returnString;
    }

    protected void filterAndPutData(Calculator info, JSONArray jsonArray, int limitIndex, int startIndex, String filter) throws Exception {
        // Start and limit are passed in the reverse of this method's parameter order.
        // Pattern.quote makes the delimiter literal, so "|" or "." splits on that character.
        FilterComboCheckData.filterAndPutData(info, jsonArray, startIndex, limitIndex, filter, isRemoveRepeat(), mvList, null,
                java.util.regex.Pattern.quote(delimiter));
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        jo.put("delimiter", delimiter);
        // returnArray is the inverse of returnString.
        jo.put("returnArray", !returnString);
        // Empty symbols are left out of the config.
        if (startSymbol.length() > 0) {
            jo.put("startSymbol", startSymbol);
        }
        if (endSymbol.length() > 0) {
            jo.put("endSymbol", endSymbol);
        }
        return jo;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "RAAttr".equals(reader.getTagName())) {
            // The mere presence of RAAttr turns returnString on. Missing attributes keep their
            // current values.
            returnString = true;
            delimiter = reader.getAttrAsString("delimiter", delimiter);
            startSymbol = reader.getAttrAsString("start", startSymbol);
            endSymbol = reader.getAttrAsString("end", endSymbol);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // RAAttr is written only when returnString is set, so its absence reads back as false.
        if (returnString) {
            writer.startTAG("RAAttr").attr("delimiter", delimiter).attr("start", startSymbol).attr("end", endSymbol).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ComboCheckBox && super.equals(obj) && ComparatorUtils.equals(delimiter, ((ComboCheckBox) obj).delimiter)
                && returnString == ((ComboCheckBox) obj).returnString;
    }

    public int hashCode() {
        // Only the superclass is hashed, which stays consistent with equals.
        return super.hashCode();
    }
}
