package com.fr.process.pdl.task;

import com.fr.data.dao.FCValueMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Stores a set of strings in one text column, as a JSON array (["a","b"]).
 */
public class StringSetMapper implements FCValueMapper {

    public Object field2Value(Object fieldValue) {
        if (!(fieldValue instanceof Collection)) {
            // A value that is not a collection is stored as its text, and null as null.
            return fieldValue == null ? null : fieldValue.toString();
        }
        JSONArray ja = new JSONArray();
        for (Iterator it = ((Collection) fieldValue).iterator(); it.hasNext(); ) {
            Object o = it.next();
            ja.put(o == null ? null : o.toString());
        }
        return ja.toString();
    }

    public Object value2Field(Object columnValue) {
        Collection result = createCollection();
        // Null or blank column text gives an empty collection, never null.
        if (columnValue == null || columnValue.toString().trim().length() == 0) {
            return result;
        }
        try {
            JSONArray ja = new JSONArray(columnValue.toString());
            for (int i = 0; i < ja.length(); i++) {
                result.add(ja.getString(i));
            }
        } catch (JSONException e) {
            // text written by hand: items split by commas
            String[] items = columnValue.toString().split(",");
            // Each item is trimmed: "a, b" gives a and b.
            for (int i = 0; i < items.length; i++) {
                result.add(items[i].trim());
            }
        }
        return result;
    }

    protected Collection createCollection() {
        // A HashSet drops repeats and keeps no order.
        Set set = new HashSet();
        return set;
    }
}
