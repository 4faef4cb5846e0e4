package com.fr.web.platform;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.dao.FCValueMapper;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FormulaProvider;
import com.fr.stable.StringUtils;

import java.util.ArrayList;

/**
 * Parameters handed on to a report, a scheduled task or a process: a list of Parameters, written
 * as a JSON array [{"name": n, "value": v}, ...]; a text value starting with "=" is a formula.
 */
public class TransmitParameters extends ArrayList {

    private static final long serialVersionUID = 1L;

    /**
     * Stores the parameters in one text column as their JSON array; empty text is no parameters.
     */
    public static final FCValueMapper TRANPARAM_VALUE_MAPPER = new FCValueMapper() {
        public Object field2Value(Object fieldValue) {
            // Anything that is not a TransmitParameters, null included, is stored as null.
            if (!(fieldValue instanceof TransmitParameters)) {
                return null;
            }
            try {
                return ((TransmitParameters) fieldValue).createJSON().toString();
            } catch (JSONException e) {
                // A JSON failure is logged and the column is stored as null instead of throwing.
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }

        public Object value2Field(Object columnValue) {
            // Null or blank text reads back as null, not as an empty list.
            if (columnValue == null || StringUtils.isBlank(columnValue.toString())) {
                return null;
            }
            try {
                return parseJSON(new JSONArray(columnValue.toString()));
            } catch (JSONException e) {
                // Unparseable text is logged and reads back as null.
                FRLogger.getLogger().error(e.getMessage(), e);
                return null;
            }
        }
    };

    public TransmitParameters() {
    }

    public TransmitParameters(Parameter[] parameters) {
        // A null array gives an empty list, and null entries are skipped.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                add(parameters[i]);
            }
        }
    }

    /**
     * The parameters of a JSON array of {"name", "value"} objects.
     */
    public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
        TransmitParameters result = new TransmitParameters();
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            Object value = jo.has("value") ? jo.get("value") : null;
            // A JSON null (not the string "null") becomes null; a string "null" stays a string.
            if (value != null && "null".equals(value.toString()) && !(value instanceof String)) {
                value = null;
            }
            // Any text starting with "=" becomes a formula, e.g. "=1+1", so a plain text value
            // starting with "=" also reads back as a formula.
            if (value instanceof String && ((String) value).startsWith("=")) {
                value = new Formula((String) value);
            }
            result.add(new Parameter(jo.getString("name"), value));
        }
        return result;
    }

    public JSONArray createJSON() throws JSONException {
        JSONArray ja = new JSONArray();
        for (int i = 0; i < size(); i++) {
            Parameter p = (Parameter) get(i);
            JSONObject jo = new JSONObject();
            jo.put("name", p.getName());
            Object value = p.getValue();
            // Formulas are written as their text content, and other values as they are.
            jo.put("value", value instanceof FormulaProvider ? ((FormulaProvider) value).getContent() : value);
            ja.put(jo);
        }
        return ja;
    }

    public Parameter[] toArray() {
        // Every element must be a Parameter, or the typed array copy fails.
        return (Parameter[]) super.toArray(new Parameter[size()]);
    }

    /**
     * A copy with copies of the parameters.
     */
    public Object clone() {
        // The elements are cloned, so changing a copy's parameter leaves this list's parameter as
        // it was.
        TransmitParameters cloned = new TransmitParameters();
        for (int i = 0; i < size(); i++) {
            cloned.add(((Parameter) get(i)).clone());
        }
        return cloned;
    }
}
