package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the rows of a data column by their values:
 * CONTINUUM_MODE joins only neighbouring rows of the same value, GROUPING_MODE all rows of the same value
 * (in the order the values first appear), LIST_MODE gives each row its own group. A custom grouper
 * (CUSTOM_MODE) is made by subclasses.
 */
public class FunctionGrouper extends RecordGrouper {

    private static final long serialVersionUID = 1L;

    public static final int CONTINUUM_MODE = 0;
    public static final int GROUPING_MODE = 1;
    public static final int LIST_MODE = 2;
    public static final int CUSTOM_MODE = 3;

    private int divideMode = GROUPING_MODE;

    public FunctionGrouper() {
    }

    public FunctionGrouper(int divideMode) {
        this.divideMode = divideMode;
    }

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return divideMode == CUSTOM_MODE;
    }

    /**
     * True puts the grouper in custom mode; false takes a custom grouper back to grouping mode and
     * leaves the other modes as they are.
     */
    public void setCustom(boolean custom) {
        if (custom) {
            divideMode = CUSTOM_MODE;
        } else if (divideMode == CUSTOM_MODE) {
            divideMode = GROUPING_MODE;
        }
    }

    public Group[] group(DataModel dm, int columnIndex, int[] rows, Calculator calculator) {
        // A null rows array means every row of the model, numbered from 0.
        rows = rowsOf(dm, rows);
        List<Group> groups = new ArrayList<Group>();
        // Any mode other than LIST_MODE and CONTINUUM_MODE falls to the grouping branch below,
        // including CUSTOM_MODE and unknown numbers.
        if (divideMode == LIST_MODE) {
            for (int i = 0; i < rows.length; i++) {
                groups.add(new Group(valueAt(dm, rows[i], columnIndex), new int[]{rows[i]}));
            }
        } else if (divideMode == CONTINUUM_MODE) {
            List<Integer> current = null;
            Object last = null;
            for (int i = 0; i < rows.length; i++) {
                Object v = valueAt(dm, rows[i], columnIndex);
                // The first row always opens a group, whatever its value. After that, a new group
                // starts at each change of value.
                if (current == null || !ComparatorUtils.equals(v, last)) {
                    if (current != null) {
                        groups.add(new Group(last, toArray(current)));
                    }
                    current = new ArrayList<Integer>();
                    last = v;
                }
                current.add(Integer.valueOf(rows[i]));
            }
            // Closes the last run. With no rows, no group is made.
            if (current != null) {
                groups.add(new Group(last, toArray(current)));
            }
        } else {
            // LinkedHashMap keeps the groups in the order their values first appear.
            Map<Object, List<Integer>> map = new LinkedHashMap<Object, List<Integer>>();
            for (int i = 0; i < rows.length; i++) {
                // Keys, not raw values, decide the group, so Integer 1 and Double 1.0 share one.
                Object key = keyOf(valueAt(dm, rows[i], columnIndex));
                List<Integer> list = map.get(key);
                if (list == null) {
                    list = new ArrayList<Integer>();
                    map.put(key, list);
                }
                list.add(Integer.valueOf(rows[i]));
            }
            for (Map.Entry<Object, List<Integer>> e : map.entrySet()) {
                int[] array = toArray(e.getValue());
                // The group's value is the raw value of its first row, not the normalised key.
                groups.add(new Group(valueAt(dm, array[0], columnIndex), array));
            }
        }
        return groups.toArray(new Group[groups.size()]);
    }

    // numbers of different classes but the same value fall in one group
    private static Object keyOf(Object v) {
        // Double 1.0 prints as "1.0" and Integer 1 as "1". Both strip to the BigDecimal 1, so
        // their differing scale no longer keeps them apart.
        if (v instanceof Number) {
            try {
                return new java.math.BigDecimal(v.toString()).stripTrailingZeros();
            } catch (NumberFormatException e) {
                // NaN and the infinities print as text BigDecimal rejects, so they keep their own
                // value as key.
                return v;
            }
        }
        // All null values share one group under the NULL_KEY sentinel.
        return v == null ? NULL_KEY : v;
    }

    private static final Object NULL_KEY = new Object();

    static int[] toArray(List<Integer> list) {
        int[] a = new int[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i).intValue();
        }
        return a;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute gives GROUPING_MODE, the same as a new grouper.
            this.divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attr").attr("divideMode", divideMode).end();
    }

    public boolean equals(Object obj) {
        // super.equals already demands the same class, so the cast cannot fail.
        return super.equals(obj) && ((FunctionGrouper) obj).divideMode == divideMode;
    }

    public int hashCode() {
        // Equal groupers share the mode, so hashing the mode alone stays consistent with equals.
        return divideMode;
    }
}
