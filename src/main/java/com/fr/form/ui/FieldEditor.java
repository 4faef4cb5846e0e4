package com.fr.form.ui;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import java.util.Iterator;

/**
 * An editor widget of a value: whether it may be left blank and the message shown then; the
 * values of the widgets it depends on come with its data requests.
 */
public abstract class FieldEditor extends Widget {

    private static final long serialVersionUID = 1L;

    private boolean allowBlank = true;
    private String errorMessage;

    public boolean isEditor() {
        return true;
    }

    public boolean isAllowBlank() {
        return allowBlank;
    }

    public void setAllowBlank(boolean allowBlank) {
        this.allowBlank = allowBlank;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * The names of the widgets (and parameters) the editor's value depends on.
     */
    public String[] dependence(Calculator calculator) {
        // Only a DataControl with a value can have dependences. The result is never null.
        if (this instanceof DataControl && ((DataControl) this).getWidgetValue() != null) {
            String[] dep = ((DataControl) this).getWidgetValue().getDependence(calculator);
            // A null from the value becomes an empty array, so callers can read .length.
            return dep == null ? new String[0] : dep;
        }
        return new String[0];
    }

    /**
     * The items the editor offers (a plain editor offers none; list editors give theirs).
     */
    public JSONArray createJSONData(SessionIDInfor sessionID, Calculator calculator, HttpServletRequest request) throws Exception {
        return new JSONArray();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator calculator) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, calculator);
        // allowBlank true is the default and is not sent. The error message goes out only together
        // with allowBlank false.
        if (!allowBlank) {
            jo.put("allowBlank", false);
            if (errorMessage != null) {
                jo.put("errorMsg", errorMessage);
            }
        }
        String[] dep = dependence(calculator);
        // A dependence already put by the parent config is kept, not replaced.
        if (dep.length > 0 && !jo.has("dependence")) {
            jo.put("dependence", dep);
        }
        return jo;
    }

    /**
     * The value as the text the browser gets and filters match: null as "", text as it is, an
     * array as JSON, other values as their text.
     */
    public static String toJSONString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        // For example, {"a", 1} becomes ["a",1].
        if (value instanceof Object[]) {
            return new JSONArray(java.util.Arrays.asList((Object[]) value)).toString();
        }
        return value.toString();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The match ignores case, so the "allowBlank" tag written below reads back.
        if (reader.isChildNode() && "Allowblank".equalsIgnoreCase(reader.getTagName())) {
            // Any text other than "true" in any case reads as false.
            allowBlank = Boolean.valueOf(reader.getElementValue()).booleanValue();
        } else if (reader.isChildNode() && "ErrorMessage".equals(reader.getTagName())) {
            errorMessage = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (!allowBlank) {
            writer.startTAG("allowBlank").textNode("false").end();
        }
        if (errorMessage != null) {
            writer.startTAG("ErrorMessage").textNode(errorMessage).end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof FieldEditor && super.equals(obj) && allowBlank == ((FieldEditor) obj).allowBlank
                && ComparatorUtils.equals(errorMessage, ((FieldEditor) obj).errorMessage);
    }

    public int hashCode() {
        return super.hashCode();
    }

    /**
     * The values of the widgets a request says the editor depends on, given as a JSON object of
     * widget name to value; "$name" and "name" find them in any case.
     */
    public static class DependenceNameSpace implements NameSpace {

        private JSONObject values;

        public DependenceNameSpace(String json) {
            try {
                // Blank or malformed JSON gives empty values, so every lookup returns null instead
                // of throwing.
                values = StringUtils.isBlank(json) ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                values = new JSONObject();
            }
        }

        public Object getVariable(Object var, CalculatorProvider cal) {
            // Names that are not strings are never found.
            if (!(var instanceof String)) {
                return null;
            }
            String name = (String) var;
            // One leading "$" is dropped, but "$$name" stays as it is. For example, "$Area" finds
            // "area" or "AREA".
            if (name.startsWith("$") && !name.startsWith("$$")) {
                name = name.substring(1);
            }
            // The scan ignores case. If keys differ only by case, the first one the iterator gives
            // wins.
            for (Iterator it = values.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                if (key.equalsIgnoreCase(name)) {
                    return values.opt(key);
                }
            }
            return null;
        }
    }
}
