package com.fr.chart.chartdata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map chart data: the values of each named area; series are the titles of the values.
 */
public class MapChartData extends TopChartData {
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so category index i is the i-th area added, and that order is also
     * the order in which series titles are looked up.
     */
    private Map<String, MapAreaValue> mapData = new LinkedHashMap<String, MapAreaValue>();
    private boolean hasLayerTo = true;

    public MapChartData() {
    }

    public void addMapData(String areaName, MapAreaValue value) {
        // An area name that is already present gets its value replaced but keeps its original
        // position.
        mapData.put(areaName, value);
    }

    /**
     * The values of the area; an empty value for an area without data.
     */
    public Object getMapData(String areaName) {
        MapAreaValue value = mapData.get(areaName);
        // The empty value is new on each call and is never stored, so changes made to it don't
        // reach the map.
        return value == null ? new MapAreaValue() : value;
    }

    public void setHasLayerTo(boolean hasLayerTo) {
        this.hasLayerTo = hasLayerTo;
    }

    /**
     * Whether the areas lead down to the maps of their layers.
     */
    public boolean isHasLayerTo() {
        return hasLayerTo;
    }

    private List<String> names() {
        // The names are copied into a list so they can be read by index. The list is rebuilt on
        // every call, so each getValueAt costs one pass over the areas.
        return new ArrayList<String>(mapData.keySet());
    }

    public int getCategoryLabelCount() {
        return mapData.size();
    }

    public Object getCategoryOriginalLabel(int index) {
        List<String> names = names();
        return index >= 0 && index < names.size() ? names.get(index) : null;
    }

    public int getSeriesCount() {
        int count = 0;
        for (MapAreaValue v : mapData.values()) {
            // The series count is the largest number of titled values any area has. For example,
            // areas with 2 and 3 values give 3.
            count = Math.max(count, v.titleValueSize());
        }
        return count;
    }

    public Object getSeriesLabel(int index) {
        // The label comes from the first area, in insertion order, that has a value at this index;
        // the titles other areas hold at that index are not consulted.
        for (MapAreaValue v : mapData.values()) {
            if (v.getTitleValue(index) != null) {
                return v.getTitleValue(index).getTitle();
            }
        }
        return "";
    }

    public Number getValueAt(int seriesIndex, int categoryIndex) {
        Object name = getCategoryOriginalLabel(categoryIndex);
        MapAreaValue v = name == null ? null : mapData.get(name);
        MapTitleValue tv = v == null ? null : v.getTitleValue(seriesIndex);
        // The stored double is boxed, so a value of 0 reads as 0.0, not null.
        return tv == null ? null : Double.valueOf(tv.getValue());
    }

    public Object clone() throws CloneNotSupportedException {
        MapChartData cloned = (MapChartData) super.clone();
        // The map is new, but it holds the same MapAreaValue objects as the original.
        cloned.mapData = new LinkedHashMap<String, MapAreaValue>(mapData);
        return cloned;
    }
}
