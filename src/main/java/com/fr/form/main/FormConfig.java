package com.fr.form.main;

import com.fr.base.ParameterMapNameSpace;
import com.fr.form.ui.ChartEditor;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.DataControl;
import com.fr.form.ui.Widget;
import com.fr.form.ui.WidgetValue;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Works out the values of form widgets for the browser: each widget's value (a formula, a data
 * binding, a parameter) under its upper-cased name; a widget's value may use the values of the
 * widgets worked out before it.
 */
public class FormConfig {

    private static final FormConfig INSTANCE = new FormConfig();

    private FormConfig() {
    }

    public static FormConfig getInstance() {
        return INSTANCE;
    }

    /**
     * {NAME: value} of one widget; {} for a widget without a value (or none).
     */
    public JSONObject dealWithWidgetData(Widget widget, Calculator calculator) {
        JSONObject result = new JSONObject();
        // A single widget needs no chart state shared with other widgets.
        dealWithOne(widget, calculator, result, new JSONObject());
        return result;
    }

    /**
     * {NAME: value, ...} of the named widgets of the form, in the order of the names; each value is
     * worked out with the earlier ones as parameters ($NAME).
     */
    public JSONObject dealWithWidgetData(Form form, JSONArray names, Calculator calculator) throws JSONException {
        JSONObject result = new JSONObject();
        // This one chart object is shared by every widget in the call.
        JSONObject chartJSON = new JSONObject();
        // A null form or null names give {}. Names with no widget are skipped.
        for (int i = 0; form != null && names != null && i < names.length(); i++) {
            Widget w = form.getWidgetByName(names.getString(i));
            if (w == null) {
                continue;
            }
            // Takes a snapshot of the results so far. For example, once A is {"A":{"value":3}}, B
            // sees $A = 3.
            ParameterMapNameSpace earlier = ParameterMapNameSpace.create(toMap(result));
            // The namespace is removed in finally, so a failing widget doesn't leave it on the
            // calculator for the next one.
            calculator.pushNameSpace(earlier);
            try {
                dealWithOne(w, calculator, result, chartJSON);
            } finally {
                calculator.removeNameSpace(earlier);
            }
        }
        return result;
    }

    private void dealWithOne(Widget widget, Calculator calculator, JSONObject result, JSONObject chartJSON) {
        // ComboBox and ChartEditor are tested before the general DataControl branch. A widget
        // matching none of the three adds nothing.
        if (widget instanceof ComboBox) {
            ((ComboBox) widget).createValueResult((DataControl) widget, calculator, result, chartJSON);
        } else if (widget instanceof ChartEditor) {
            ((ChartEditor) widget).createAttrResult(calculator, result, chartJSON);
        } else if (widget instanceof DataControl) {
            WidgetValue.createWidgetValueResult((DataControl) widget, calculator, result, chartJSON);
        }
    }

    private static Map toMap(JSONObject jo) {
        Map map = new HashMap();
        for (Iterator it = jo.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            Object v = jo.opt(key);
            // {value: x} is unwrapped to x; other values are kept as they are.
            if (v instanceof JSONObject && ((JSONObject) v).has("value")) {
                v = ((JSONObject) v).opt("value");
            }
            map.put(key, v);
        }
        return map;
    }

    public String toString() {
        return "FormConfig";
    }

}
