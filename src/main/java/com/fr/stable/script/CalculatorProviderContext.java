package com.fr.stable.script;

import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;

/**
 * Shared helpers for the results of formulas.
 */
public class CalculatorProviderContext {

    /**
     * Turns what a formula gave into a plain value.
     */
    public interface ValueConverter {
        Object result2Value(Object result);
    }

    // a formula object gives its result, the empty value gives null
    private static final ValueConverter CONVERTER = new ValueConverter() {
        public Object result2Value(Object result) {
            Object v = result;
            // A result may itself be a formula object. At most 8 levels are unwrapped, so a chain
            // that leads back to itself still ends.
            for (int i = 0; i < 8 && v instanceof FormulaProvider; i++) {
                v = ((FormulaProvider) v).getResult();
            }
            return v == Primitive.NULL ? null : v;
        }
    };

    private CalculatorProviderContext() {
    }

    public static ValueConverter getValueConverter() {
        return CONVERTER;
    }
}
