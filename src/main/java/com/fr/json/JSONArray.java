package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONTokener;

/**
 * A JSON array; nested values are JSONObject/JSONArray. Parsing and quoting are handed on to org.json.
 */
public class JSONArray {

    private final List<Object> list = new ArrayList<Object>();

    public JSONArray() {
    }

    /**
     * A null collection gives an empty array. Elements go through put, so nested maps and
     * collections become JSONObject/JSONArray.
     */
    public JSONArray(Collection c) {
        if (c != null) {
            for (Object o : c) {
                put(o);
            }
        }
    }

    public JSONArray(String source) throws JSONException {
        try {
            read(new JSONTokener(source));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Used for nested arrays. Errors stay org.json's unchecked ones until the outermost String
     * constructor turns them into JSONException.
     */
    JSONArray(JSONTokener x) {
        read(x);
    }

    private void read(JSONTokener x) {
        if (x.nextClean() != '[') {
            throw x.syntaxError("A JSONArray text must start with '['");
        }
        if (x.nextClean() == ']') {
            return;
        }
        x.back();
        for (;;) {
            // An empty slot is read as JSON null: "[1,,2]" has three elements.
            if (x.nextClean() == ',') {
                x.back();
                list.add(org.json.JSONObject.NULL);
            } else {
                x.back();
                list.add(JSONObject.readValue(x));
            }
            char c = x.nextClean();
            if (c == ']') {
                return;
            } else if (c != ',') {
                throw x.syntaxError("Expected a ',' or ']'");
            } else if (x.nextClean() == ']') {
                return;
            }
            x.back();
        }
    }

    /** Appends the value (maps, collections and arrays become JSON). */
    public JSONArray put(Object value) {
        list.add(JSONObject.wrap(value));
        return this;
    }

    public Object get(int index) throws JSONException {
        // An index out of range and an element put as Java null both throw; a JSON null is
        // returned.
        Object v = index < 0 || index >= list.size() ? null : list.get(index);
        if (v == null) {
            throw new JSONException("JSONArray[" + index + "] not found.");
        }
        return v;
    }

    public Object remove(int index) {
        return index < 0 || index >= list.size() ? null : list.remove(index);
    }

    public int length() {
        return list.size();
    }

    public String getString(int index) throws JSONException {
        return get(index).toString();
    }

    public int getInt(int index) throws JSONException {
        // Text is parsed and the fraction dropped: "42" gives 42, "4.7" gives 4.
        return JSONObject.toNumber(get(index), Integer.valueOf(index)).intValue();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object v = get(index);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /** A plain list of the values, nested objects and arrays turned into maps and lists. */
    public List toList() {
        List<Object> l = new ArrayList<Object>();
        for (Object o : list) {
            l.add(JSONObject.unwrap(o));
        }
        return l;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, 0, 0);
        return sb.toString();
    }

    /** The text indented by the given number of spaces a level. */
    public String toString(int indentFactor) throws JSONException {
        StringBuilder sb = new StringBuilder();
        write(sb, indentFactor, 0);
        return sb.toString();
    }

    public Writer write(Writer writer) throws JSONException {
        try {
            writer.write(toString());
            return writer;
        } catch (IOException e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * With indent 2, [1,2] at level 0 is written "[\n  1,\n  2\n]". Indent 0 writes it all on one
     * line.
     */
    void write(StringBuilder sb, int indent, int level) {
        sb.append('[');
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            JSONObject.newLine(sb, indent, level + 1);
            JSONObject.writeValue(sb, list.get(i), indent, level + 1);
        }
        // An empty array stays "[]" even when indented.
        if (!list.isEmpty()) {
            JSONObject.newLine(sb, indent, level);
        }
        sb.append(']');
    }
}
