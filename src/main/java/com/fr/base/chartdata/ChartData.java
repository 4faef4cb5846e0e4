package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.io.Serializable;

/**
 * The calculated data of a chart: categories, series and the value of each (series, category).
 */
public interface ChartData extends Serializable, Cloneable {

    /**
     * The counts and indexes refer to the data as it stands. dealDiscard and dealHugeData can
     * reduce them, so read them after those calls.
     */
    int getCategoryLabelCount();

    /**
     * The category as found in the data, before any present (display) is applied.
     */
    Object getCategoryOriginalLabel(int index);

    /**
     * The category as shown (after the present is applied).
     */
    Object getCategoryLabel(int index);

    int getSeriesCount();

    Object getSeriesLabel(int index);

    /**
     * seriesIndex counts series as getSeriesLabel does, and categoryIndex counts categories as
     * getCategoryLabel does.
     */
    Number getValueAt(int seriesIndex, int categoryIndex);

    /**
     * Keeps the first cateDiscard categories and sqaureDiscard series (-1 keeps all); the rest are
     * dropped or summed into one "other" entry; empty categories/series may be dropped.
     */
    void dealDiscard(int cateDiscard, int sqaureDiscard, boolean isDiscardOtherCate, boolean isDiscardOtherSeries,
                     boolean isDiscardNullCate, boolean isDiscardNullSeries);

    /**
     * Applies the category and series presents (display forms).
     */
    void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator);

    /**
     * Thins out data too large to draw.
     */
    void dealHugeData();
}
