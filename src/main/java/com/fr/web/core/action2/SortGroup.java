package com.fr.web.core.action2;

import java.util.ArrayList;
import java.util.List;

/**
 * The bands of cells the analysis view sorts together (those under the same parent copy): the
 * holders and the first row (column) of the group's place, where the sorted bands are laid again.
 */
public class SortGroup {

    private final List<AnalyCellHolder> cells = new ArrayList<AnalyCellHolder>();
    /**
     * MAX_VALUE lets the first from always win the min. getStart hides it for an empty group.
     */
    private int start = Integer.MAX_VALUE;

    /**
     * Adds a band that starts at the row (column) from.
     */
    public void addCell(AnalyCellHolder holder, int from) {
        // Bands keep the order they were added in.
        cells.add(holder);
        start = Math.min(start, from);
    }

    public List<AnalyCellHolder> getCells() {
        return cells;
    }

    /**
     * The first row (column) of the group's bands; 0 for a group without bands.
     */
    public int getStart() {
        return cells.isEmpty() ? 0 : start;
    }
}
