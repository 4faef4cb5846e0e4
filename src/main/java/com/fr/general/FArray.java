package com.fr.general;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An array value of formulas and parameters (a multi-valued parameter or cell).
 */
public class FArray implements Serializable {

    private final List<Object> list = new ArrayList<Object>();

    public FArray() {
    }

    public FArray(Object[] array) {
        if (array != null) {
            list.addAll(Arrays.asList(array));
        }
    }

    public void add(Object o) {
        list.add(o);
    }

    /** Appends the elements of the other array. */
    public void add(FArray array) {
        list.addAll(array.list);
    }

    public Object elementAt(int index) {
        return list.get(index);
    }

    public int length() {
        return list.size();
    }

    public List toList() {
        return new ArrayList<Object>(list);
    }

    public boolean equals(Object o) {
        return o instanceof FArray && list.equals(((FArray) o).list);
    }

    public int hashCode() {
        return list.hashCode();
    }

    /** The elements in brackets, separated by commas. */
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? "," : "").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
