package com.fr.data.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of a listing: field names, each ascending or descending, in priority order.
 */
public class SortInfo {

    private List fieldNames = new ArrayList();
    private List ascendings = new ArrayList();

    /**
     * Each call adds a field after those already added, so earlier calls sort first. The two lists
     * always stay the same length.
     */
    public void addSortInfo(String fieldName, boolean ascending) {
        fieldNames.add(fieldName);
        ascendings.add(Boolean.valueOf(ascending));
    }

    int size() {
        return fieldNames.size();
    }

    String getFieldName(int index) {
        return (String) fieldNames.get(index);
    }

    boolean isAscending(int index) {
        return ((Boolean) ascendings.get(index)).booleanValue();
    }
}
