package com.fr.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONTokener;

/**
 * A JSON object: names in insertion order, nested values are JSONObject/JSONArray.
 * Parsing and quoting are handed on to org.json.
 */
public class JSONObject {

    /**
     * A LinkedHashMap, so names are written in the order they were first put.
     */
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    public JSONObject() {
    }

    /**
     * Null values are skipped. Keys become text with String.valueOf, so keys 1 and "1" fall into
     * one entry and the one met later wins.
     */
    public JSONObject(Map m) {
        if (m != null) {
            for (Object o : m.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                if (e.getValue() != null) {
                    map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                }
            }
        }
    }

    /**
     * org.json's unchecked parse errors become the checked JSONException.
     */
    public JSONObject(String source) throws JSONException {
        JSONTokener x = new JSONTokener(source);
        try {
            read(x);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }

    JSONObject(JSONTokener x) {
        read(x);
    }

    private void read(JSONTokener x) {
        if (x.nextClean() != '{') {
            throw x.syntaxError("A JSONObject text must begin with '{'");
        }
        for (;;) {
            char c = x.nextClean();
            // nextClean gives 0 at the end of the text, so an unclosed object fails here instead
            // of looping.
            if (c == 0) {
                throw x.syntaxError("A JSONObject text must end with '}'");
            } else if (c == '}') {
                return;
            }
            x.back();
            // The key is read as a value, so unquoted keys are accepted and a number key is stored
            // as its text.
            String key = x.nextValue().toString();
            if (x.nextClean() != ':') {
                throw x.syntaxError("Expected a ':' after a key");
            }
            // A repeated key replaces the earlier value but keeps the earlier position.
            map.put(key, readValue(x));
            c = x.nextClean();
            if (c == '}') {
                return;
            } else if (c != ',' && c != ';') {
                throw x.syntaxError("Expected a ',' or '}'");
            } else if (x.nextClean() == '}') {
                return;
            }
            x.back();
        }
    }

    /** Reads one value; objects and arrays become ours, decimals become Double. */
    static Object readValue(JSONTokener x) {
        // Peek only: back() leaves the bracket for the nested constructor to read.
        char c = x.nextClean();
        x.back();
        if (c == '{') {
            return new JSONObject(x);
        } else if (c == '[') {
            return new JSONArray(x);
        }
        Object v = x.nextValue();
        // A BigDecimal beyond the range of double becomes Infinity, which writeValue then writes
        // as null.
        return v instanceof BigDecimal ? Double.valueOf(((BigDecimal) v).doubleValue()) : v;
    }

    /** Maps, collections and arrays become JSONObject/JSONArray. */
    static Object wrap(Object v) {
        if (v instanceof Map) {
            return new JSONObject((Map) v);
        } else if (v instanceof Collection) {
            return new JSONArray((Collection) v);
        } else if (v != null && v.getClass().isArray()) {
            JSONArray ja = new JSONArray();
            for (int i = 0, n = Array.getLength(v); i < n; i++) {
                ja.put(Array.get(v, i));
            }
            return ja;
        }
        return v;
    }

    /** Puts the value (a null value removes the name). */
    public JSONObject put(String key, Object value) throws JSONException {
        if (key == null) {
            throw new JSONException("Null key.");
        }
        // Checked before the null test. A non-finite number is refused here, while the same number
        // inside a put array or map passes and is written as null.
        if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())
                || value instanceof Float && (((Float) value).isNaN() || ((Float) value).isInfinite())) {
            throw new JSONException("JSON does not allow non-finite numbers.");
        }
        if (value == null) {
            // Null removes the name. To store a JSON null, put org.json.JSONObject.NULL.
            map.remove(key);
        } else {
            map.put(key, wrap(value));
        }
        return this;
    }

    public Object get(String key) throws JSONException {
        Object v = map.get(key);
        // A JSON null is returned; only a missing name throws.
        if (v == null) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] not found.");
        }
        return v;
    }

    public Object opt(String key) {
        // Unlike get, a missing name or a null key gives null without an exception.
        return key == null ? null : map.get(key);
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public int length() {
        return map.size();
    }

    /**
     * Iterates the live name set. Removing through the iterator removes the name, and adding a new
     * name while iterating makes the iterator throw ConcurrentModificationException.
     */
    public Iterator keys() {
        return map.keySet().iterator();
    }

    public String getString(String key) throws JSONException {
        // Any value is turned into text: a JSON null gives "null", and a Double 1.0 gives "1.0".
        return get(key).toString();
    }

    public boolean getBoolean(String key) throws JSONException {
        // Only a Boolean or "true"/"false" in any case, such as "TRUE", passes; 1 and "yes" throw.
        Boolean b = toBoolean(get(key));
        if (b == null) {
            throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a Boolean.");
        }
        return b.booleanValue();
    }

    public double getDouble(String key) throws JSONException {
        return toNumber(get(key), key).doubleValue();
    }

    public int getInt(String key) throws JSONException {
        // The fraction is dropped: 3.9 gives 3, and the text "3.9" does too.
        return toNumber(get(key), key).intValue();
    }

    public long getLong(String key) throws JSONException {
        return toNumber(get(key), key).longValue();
    }

    public JSONObject getJSONObject(String key) throws JSONException {
        Object v = get(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONObject.");
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        Object v = get(key);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        throw new JSONException("JSONObject[" + org.json.JSONObject.quote(key) + "] is not a JSONArray.");
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Boolean b = toBoolean(opt(key));
        return b == null ? defaultValue : b.booleanValue();
    }

    public int optInt(String key) {
        return optInt(key, 0);
    }

    public int optInt(String key, int defaultValue) {
        try {
            // A missing name, or text that isn't a number, gives the default.
            return toNumber(opt(key), key).intValue();
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public String optString(String key) {
        return optString(key, "");
    }

    public String optString(String key, String defaultValue) {
        Object v = opt(key);
        // A missing name and a JSON null both give the default; other values give their text, so 5
        // gives "5".
        return v == null || v == org.json.JSONObject.NULL ? defaultValue : v.toString();
    }

    public JSONObject optJSONObject(String key) {
        Object v = opt(key);
        return v instanceof JSONObject ? (JSONObject) v : null;
    }

    public JSONArray optJSONArray(String key) {
        Object v = opt(key);
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    /** A plain map of the names and values, nested objects and arrays turned into maps and lists. */
    public Map toMap() {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            m.put(e.getKey(), unwrap(e.getValue()));
        }
        return m;
    }

    static Object unwrap(Object v) {
        if (v instanceof JSONObject) {
            return ((JSONObject) v).toMap();
        } else if (v instanceof JSONArray) {
            return ((JSONArray) v).toList();
        }
        // JSON null becomes Java null in the plain maps and lists.
        return v == org.json.JSONObject.NULL ? null : v;
    }

    static Boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        } else if (v instanceof String && ("true".equalsIgnoreCase((String) v) || "false".equalsIgnoreCase((String) v))) {
            return Boolean.valueOf((String) v);
        }
        return null;
    }

    static Number toNumber(Object v, Object key) throws JSONException {
        if (v instanceof Number) {
            return (Number) v;
        }
        try {
            if (v instanceof String) {
                // Text is trimmed and always read as a Double: " 12 " gives 12.0. Double.valueOf
                // also takes "NaN" and "Infinity", so such text passes as a number.
                return Double.valueOf(((String) v).trim());
            }
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw new JSONException("JSON[" + key + "] is not a number.");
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

    void write(StringBuilder sb, int indent, int level) {
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            newLine(sb, indent, level + 1);
            // Indented output puts a space after the colon.
            sb.append(org.json.JSONObject.quote(e.getKey())).append(indent > 0 ? ": " : ":");
            writeValue(sb, e.getValue(), indent, level + 1);
        }
        if (!first) {
            newLine(sb, indent, level);
        }
        sb.append('}');
    }

    /**
     * Writes indent * level spaces after the break: indent 4 at level 2 gives 8. An indent of 0 or
     * less writes nothing, so the text stays on one line.
     */
    static void newLine(StringBuilder sb, int indent, int level) {
        if (indent > 0) {
            sb.append('\n');
            for (int i = indent * level; i > 0; i--) {
                sb.append(' ');
            }
        }
    }

    static void writeValue(StringBuilder sb, Object v, int indent, int level) {
        if (v instanceof JSONObject) {
            ((JSONObject) v).write(sb, indent, level);
        } else if (v instanceof JSONArray) {
            ((JSONArray) v).write(sb, indent, level);
        } else if (v == null || v == org.json.JSONObject.NULL) {
            sb.append("null");
        } else if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            // JSON has no NaN or Infinity; such a number (put in an array or map) is written as null
            boolean finite = !(v instanceof Double || v instanceof Float) || !Double.isNaN(d) && !Double.isInfinite(d);
            sb.append(finite ? org.json.JSONObject.numberToString((Number) v) : "null");
        } else if (v instanceof Boolean) {
            sb.append(v);
        } else {
            // Any other value (a String, a Date, an enum) is written as its quoted toString text.
            sb.append(org.json.JSONObject.quote(v.toString()));
        }
    }
}
