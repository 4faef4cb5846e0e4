package com.fr.web.platform.dataModel;

import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values of one platform settings page, by name, in the order they were put: each name is a
 * column of the page's data model. Values set by a form come as text; the getters read both.
 */
public class PlatFormData {

    /**
     * Insertion-ordered, so getNames, and with it the column indexes, follow the order in which
     * values were first put.
     */
    private final Map values = new LinkedHashMap();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    /**
     * The value as it is, or null.
     */
    public Object getData(String name) {
        return values.get(name);
    }

    /**
     * The value as text, or null when there is none.
     */
    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * True for Boolean.TRUE, "true" (any case) or a non-zero number.
     */
    public boolean getBoolean(String name) {
        // Number is checked before text, so 1 reads true but "1" reads false; as text only "true"
        // counts.
        Object value = values.get(name);
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * The value as a number; 0 when there is none or it is blank.
     */
    public int getInt(String name) {
        // Goes through getLong, so "42.9" gives 42.
        return (int) getLong(name);
    }

    public long getLong(String name) {
        Object value = values.get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || StringUtils.isBlank(value.toString())) {
            return 0;
        }
        // Text is parsed as a decimal and cut toward zero: " -3.7 " gives -3. Text that is no
        // number throws NumberFormatException.
        return (long) Double.parseDouble(value.toString().trim());
    }

    /**
     * Returns a copy, so changing the list does not change the values.
     */
    public List getNames() {
        return new ArrayList(values.keySet());
    }

    public int size() {
        return values.size();
    }
}
