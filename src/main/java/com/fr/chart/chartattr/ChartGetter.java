/*
 * Exposes ChartFactory's preset charts and name tables through BaseChartGetter by passing each
 * call on to ChartFactory.
 */
package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartGetter;
import com.fr.base.chart.BaseChartNameInt;

public class ChartGetter extends BaseChartGetter {
    public ChartGetter() {

    }

    @Override
    public BaseChart[] getChartTypes(int switchTo) {
        return ChartFactory.getChartTypes(switchTo);
    }

    @Override
    public int getChartNamesNumber() {
        // Counts the names from getAllChartNames, so the result depends on the locale: 15 under
        // Locale.US, 16 otherwise.
        return ChartFactory.getAllChartNames().length;
    }

    /**
     * 得到浏览器专用的图表命名
     *
     * @return 所有的chart名称
     */
    @Override
    public BaseChartNameInt[] getAllChartNames4Browser() {
        return ChartFactory.getAllChartNames4Browser();
    }

    /**
     * 获得基础图表命名
     *
     * @return 基础图表命名
     */
    @Override
    public BaseChartNameInt[] getAllChartBaseNames() {
        return ChartFactory.getAllChartBaseNames();
    }

}
