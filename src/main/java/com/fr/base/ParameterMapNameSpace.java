package com.fr.base;

import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parameters as a name space: "$name" and "name" find the parameter "name", in any case.
 * A value that is a formula is evaluated by the calculator that asks.
 */
public class ParameterMapNameSpace implements NameSpace {
    // the names being evaluated on this thread, so that a formula naming itself ends
    private static final ThreadLocal<Set<String>> EVALUATING = new ThreadLocal<Set<String>>();

    private final Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    /**
     * A name space over the map itself (later changes to the map are seen).
     */
    public static ParameterMapNameSpace create(Map map) {
        // A null map is replaced by a new empty map, which the caller never sees.
        return new ParameterMapNameSpace(map == null ? new LinkedHashMap() : map);
    }

    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        Map map = new LinkedHashMap();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                // A later parameter with the same name replaces an earlier one. Each value is
                // taken at creation time.
                map.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object var, CalculatorProvider cal) {
        if (!(var instanceof String)) {
            return null;
        }
        String name = (String) var;
        // "$a" becomes "a", while "$$a" is kept whole.
        if (name.startsWith("$") && !name.startsWith("$$")) {
            name = name.substring(1);
        }
        Object value = lookup(map, name);
        // Without a calculator, the formula itself is returned unevaluated.
        if (value instanceof FormulaProvider && cal != null) {
            Set<String> evaluating = EVALUATING.get();
            if (evaluating == null) {
                evaluating = new HashSet<String>();
                EVALUATING.set(evaluating);
            }
            // Upper case keys the guard the same way lookup ignores case, so "$A" and "a" count as
            // one name.
            String key = name.toUpperCase();
            // A formula reached again while it is evaluating on this thread gives null instead of
            // recursing. For example, a defined as =$a+1 gives null for the inner $a.
            if (!evaluating.add(key)) {
                return null;
            }
            try {
                return cal.eval((FormulaProvider) value);
            } catch (UtilEvalError e) {
                // A failed evaluation gives null.
                return null;
            } finally {
                // The name is removed in finally, so a later or sibling reference is evaluated
                // again.
                evaluating.remove(key);
            }
        }
        return value;
    }

    /**
     * The value under the name, found first as written, then in any case; null if the map has no such key.
     */
    static Object lookup(Map map, String name) {
        if (map.containsKey(name)) {
            return map.get(name);
        }
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys that are not Strings are skipped, and the first case-insensitive match in map
            // order wins.
            if (entry.getKey() instanceof String && name.equalsIgnoreCase((String) entry.getKey())) {
                return entry.getValue();
            }
        }
        // A key mapped to null also gives null here.
        return null;
    }
}
