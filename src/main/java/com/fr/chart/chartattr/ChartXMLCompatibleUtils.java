package com.fr.chart.chartattr;

import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.chartglyph.ConditionCollection;

/**
 * Settings older files expressed by "none" values.
 */
public class ChartXMLCompatibleUtils {

    private ChartXMLCompatibleUtils() {
    }

    /**
     * Turns off the series lines (isLine) or the point markers (!isLine) in the default attributes.
     */
    public static void changeAttrNone(ConditionCollection collection, boolean isLine) {
        // Without a collection or default attributes there is nothing to change.
        if (collection == null || collection.getDefaultAttr() == null) {
            return;
        }
        if (isLine) {
            // The condition goes on the default attributes, not on any single series.
            collection.getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(0));
        } else {
            collection.getDefaultAttr().addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }
}
