package com.fr.base.chart;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLable;

/**
 * A group of charts kept in a report cell, a float element, a poly block or a form widget.
 */
public abstract class BaseChartCollection implements XMLable {
    private static final long serialVersionUID = 1L;

    public abstract void addChart(BaseChart chart);

    /**
     * The id given to the painters this collection creates.
     */
    public abstract void setID(String id);

    /**
     * The parameters the charts' data depend on.
     */
    public abstract String[] getDependence(Calculator calculator);

    /**
     * Works out every chart's data (table data, formulas) with the calculator and gives a painter
     * of the given pixel size.
     */
    public abstract BaseChartPainter createChartPainterJustTableDataAndDealFormual(Calculator calculator, int width, int height);

    /**
     * Field-by-field copy: charts a subclass keeps in fields are shared with the clone unless it
     * overrides this.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
