package com.fr.base;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parameter of a business process made of several named fields, each with its own value; it
 * knows the process it belongs to.
 */
public class MultiFieldParameter extends Parameter {

    private static final long serialVersionUID = 1L;

    private String processName;
    private LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

    public MultiFieldParameter() {
    }

    public MultiFieldParameter(String name) {
        super(name);
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /** Adds a field (with no value yet). */
    public void addField(String fieldName) {
        // An existing field keeps its value.
        if (fieldName != null && !fields.containsKey(fieldName)) {
            fields.put(fieldName, null);
        }
    }

    /** The names of the fields, in order. */
    public List getAllFiledName() {
        // The returned list is a copy; changing it leaves the fields as they are.
        return new ArrayList<String>(fields.keySet());
    }

    /** Sets the value of one field (adding the field when it is new). */
    public void setSingleParaValue(String fieldName, Object value) {
        if (fieldName != null) {
            // A null value is kept, and an unknown name adds the field at the end.
            fields.put(fieldName, value);
        }
    }

    public Object getSingleParaValue(String fieldName) {
        return fields.get(fieldName);
    }

    /** The fields and their values as a JSON object, led by the parameter's name under "name". */
    public JSONObject getJSONObjectValue() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("name", getName());
        JSONObject values = new JSONObject();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            // Null values become "" so every field appears. For example, name p with a=1 and b
            // unset gives {"name":"p","value":{"a":1,"b":""}}.
            values.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        jo.put("value", values);
        return jo;
    }

    public void readXML(XMLableReader reader) {
        // The parent reads Attributes and O; Field children are read here.
        super.readXML(reader);
        if (reader.isChildNode() && "Field".equals(reader.getTagName())) {
            addField(reader.getAttrAsString("name", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only field names are written, so fields read back have null values.
        for (String f : fields.keySet()) {
            writer.startTAG("Field").attr("name", f).end();
        }
    }

    public Object clone() {
        MultiFieldParameter p = (MultiFieldParameter) super.clone();
        // The clone gets its own map, but the field values themselves are shared.
        p.fields = new LinkedHashMap<String, Object>(fields);
        return p;
    }
}
