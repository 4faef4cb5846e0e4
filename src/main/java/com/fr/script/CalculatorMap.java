package com.fr.script;

import com.fr.stable.ParameterProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a report run: a map whose String keys are found in any case ("webtitle" finds "WEBTITLE");
 * a key keeps the case it was first put with.
 */
public class CalculatorMap extends LinkedHashMap {
    // upper-case key to the key as stored
    private final Map<String, Object> keys = new HashMap<String, Object>();

    public CalculatorMap() {
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    public static CalculatorMap create(Map map) {
        CalculatorMap res = new CalculatorMap();
        if (map != null) {
            // This goes through put, so keys differing only in case collapse: {"a":1, "A":2} keeps
            // "a" holding the value put last.
            res.putAll(map);
        }
        return res;
    }

    /**
     * The parameters' names and values.
     */
    public static CalculatorMap create(ParameterProvider[] parameters) {
        CalculatorMap res = new CalculatorMap();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                // Null elements are skipped. A later name that differs only in case overwrites the
                // earlier value.
                res.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return res;
    }

    /**
     * "$p" falls back to "p" only when no "$P" spelling exists. An unknown key is used as given.
     */
    private Object stored(Object key) {
        if (key instanceof String) {
            Object k = keys.get(((String) key).toUpperCase());
            if (k == null && ((String) key).startsWith("$") && !((String) key).startsWith("$$")) {
                // a formula names the parameter p as $p (a session's parameters are asked so)
                k = keys.get(((String) key).substring(1).toUpperCase());
            }
            return k == null ? key : k;
        }
        return key;
    }

    public Object put(Object key, Object value) {
        Object k = stored(key);
        // Only the first spelling is recorded: put("WebTitle") after put("webtitle") replaces the
        // value under "webtitle".
        if (key instanceof String && !keys.containsKey(((String) key).toUpperCase())) {
            keys.put(((String) key).toUpperCase(), k);
        }
        return super.put(k, value);
    }

    public void putAll(Map m) {
        // Each entry goes through put, so case folding and the first spelling apply.
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    public Object get(Object key) {
        return super.get(stored(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(stored(key));
    }

    public Object remove(Object key) {
        Object k = stored(key);
        if (key instanceof String) {
            keys.remove(((String) key).toUpperCase());
        }
        return super.remove(k);
    }

    public void clear() {
        keys.clear();
        super.clear();
    }

    public Object clone() {
        // The copy has the same entries and spellings. Its values are the same objects, not
        // copies.
        return create(this);
    }
}
