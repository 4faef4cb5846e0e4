package com.fr.data.util.function;

import com.fr.stable.Primitive;

/**
 * The number of values that are not empty.
 */
public class CountFunction extends AbstractDataFunction {

    private static final long serialVersionUID = 1L;

    private int count;

    public void addData(Object value) {
        // Any other value counts, text and zero too; only null and Primitive.NULL don't.
        if (value != null && value != Primitive.NULL) {
            count++;
        }
    }

    public Object getResult() {
        return Integer.valueOf(count);
    }

    public void reset() {
        count = 0;
    }
}
