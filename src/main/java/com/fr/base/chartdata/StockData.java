package com.fr.base.chartdata;

/**
 * Chart data with open/high/low/close/volume values per category.
 */
public interface StockData extends ChartData {

    Number getOpenValue(int index);

    Number getHighValue(int index);

    Number getLowValue(int index);

    Number getCloseValue(int index);

    /**
     * Volume of the category at the index, as for the other values.
     */
    Number getVolumn(int index);
}
