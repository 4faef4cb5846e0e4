package com.fr.form.data;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.FCloneable;
import com.fr.stable.StringUtils;

import java.io.Serializable;

/**
 * A widget value bound to a column of a data set: the data set's name and the column's name.
 * Written as the JSON text {"dsName": ..., "key": ...}.
 */
public class DataBinding implements FCloneable, Serializable {

    /**
     * Changing this makes bindings serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String dataSourceName;
    private String dataBindingKey;

    public DataBinding() {
    }

    public DataBinding(String dataSourceName, String dataBindingKey) {
        this.dataSourceName = dataSourceName;
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * The binding of the JSON text toString writes; null for text that isn't one.
     */
    public static DataBinding String2DataBinding(String text) {
        // Blank text gives null without being parsed.
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(text);
            // Missing keys give null names, so the result may still fail validate.
            return new DataBinding(jo.optString("dsName", null), jo.optString("key", null));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataBindingKey() {
        return dataBindingKey;
    }

    public void setDataBindingKey(String dataBindingKey) {
        this.dataBindingKey = dataBindingKey;
    }

    /**
     * True when both the data set and the column are named.
     */
    public boolean validate() {
        return StringUtils.isNotBlank(dataSourceName) && StringUtils.isNotBlank(dataBindingKey);
    }

    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            // Null names are written as "", so a round trip through String2DataBinding gives ""
            // rather than null; validate is false for both.
            jo.put("dsName", dataSourceName == null ? "" : dataSourceName);
            jo.put("key", dataBindingKey == null ? "" : dataBindingKey);
        } catch (JSONException e) {
            return "{}";
        }
        return jo.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // null and "" are different here, although toString writes both as "".
        return obj instanceof DataBinding && ComparatorUtils.equals(dataSourceName, ((DataBinding) obj).dataSourceName)
                && ComparatorUtils.equals(dataBindingKey, ((DataBinding) obj).dataBindingKey);
    }

    public int hashCode() {
        // Equal bindings have the same toString, so they hash alike; unequal ones such as a null
        // and a "" name may share a hash too.
        return toString().hashCode();
    }
}
