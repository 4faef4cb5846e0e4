package com.fr.data.util.function;

/**
 * No summary: the result is the first value added, as it is.
 */
public class NoneFunction extends AbstractDataFunction {

    private static final long serialVersionUID = 1L;

    private Object first;
    /**
     * Needed besides first, since a null first value must still keep later values out.
     */
    private boolean added;

    public void addData(Object value) {
        if (!added) {
            first = value;
            added = true;
        }
    }

    public Object getResult() {
        return first;
    }

    public void reset() {
        first = null;
        added = false;
    }
}
