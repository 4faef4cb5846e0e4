package com.fr.base.chart;

/**
 * Hands out the chart kinds; the chart module registers its implementation as "BaseChartGetter".
 */
public abstract class BaseChartGetter {

    /**
     * The prototype charts of one kind (content code).
     */
    public abstract BaseChart[] getChartTypes(int switchTo);

    public abstract int getChartNamesNumber();

    /**
     * Each entry gives a display name and the content code that getChartTypes takes.
     */
    public abstract BaseChartNameInt[] getAllChartNames4Browser();

    public abstract BaseChartNameInt[] getAllChartBaseNames();
}
