package com.fr.process.pdl.user;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The process functions that task formulas may call, by name (case ignored).
 */
public class FormulaUtils {

    private static final Map FUNCTIONS = Collections.synchronizedMap(new LinkedHashMap());

    private FormulaUtils() {
    }

    /**
     * Makes the process functions known (once).
     */
    public static void embFormula() {
        // A non-empty map means the functions are already in. Two threads may both fill it, but
        // they put the same keys.
        if (!FUNCTIONS.isEmpty()) {
            return;
        }
        ProcessFunction[] functions = {new GETUSERBYNAME(), new GETUSERBYPD(), new GETDEPART(), new GETPOST()};
        for (int i = 0; i < functions.length; i++) {
            FUNCTIONS.put(functions[i].getName().toUpperCase(), functions[i]);
        }
    }

    /**
     * The process function of that name, or null.
     */
    public static ProcessFunction getFunction(String name) {
        // Upper-casing here matches the upper-cased keys, so "abc" and "ABC" find the same
        // function.
        return name == null ? null : (ProcessFunction) FUNCTIONS.get(name.toUpperCase());
    }
}
