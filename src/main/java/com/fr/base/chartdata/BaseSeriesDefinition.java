package com.fr.base.chartdata;

/**
 * One series (name and value formulas) of a chart data definition from report cells.
 */
public interface BaseSeriesDefinition {
}
