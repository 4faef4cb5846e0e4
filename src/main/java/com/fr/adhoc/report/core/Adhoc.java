/*
 * Base for adhoc objects that turn into JSON with a report index and a type code from the
 * subclass. parseJSON reads only the index, which stays 0 when the key is missing. getCellValue
 * takes the value of a cell holder and, when that value is a Formula, returns the formula's
 * computed result instead.
 */
package com.fr.adhoc.report.core;

import com.fr.base.Formula;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.web.core.action2.AnalyCellHolder;

/**
 * 所有的Adhoc对象都是JSONTransform
 */
public abstract class Adhoc implements JSONTransform {
    private int reportIndex; //这些adhoc对应的报表index

    public JSONObject createJSON() throws JSONException {
        return new JSONObject().put("reportIndex", reportIndex).put("type", getType());
    }

    public void parseJSON(JSONObject jo) throws JSONException {
        if (jo.has("reportIndex"))
            this.reportIndex = jo.getInt("reportIndex");
    }

    protected Object getCellValue(Object cellObject) {
        // cellObject must be an AnalyCellHolder; any other object makes the cast throw
        // ClassCastException.
        Object value = ((AnalyCellHolder) cellObject).getElement().getValue();
        if (value instanceof Formula) {
            value = ((Formula) value).getResult();
        }
        return value;
    }

    protected abstract int getType();
}
