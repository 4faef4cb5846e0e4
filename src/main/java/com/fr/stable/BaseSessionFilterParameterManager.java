package com.fr.stable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Request parameters that a base session leaves out (the engine module registers them).
 */
public class BaseSessionFilterParameterManager {

    private static Set<String> parameters = new LinkedHashSet<String>();

    private BaseSessionFilterParameterManager() {
    }

    public static synchronized void registerFilterParameters(String[] names) {
        for (int i = 0; names != null && i < names.length; i++) {
            // A name registered twice is kept once, at the place it was first added. A null array
            // adds nothing.
            parameters.add(names[i]);
        }
    }

    public static synchronized String[] getFilterParameters() {
        // The result is a new array, so callers may change it without touching the registered set.
        return parameters.toArray(new String[parameters.size()]);
    }
}
