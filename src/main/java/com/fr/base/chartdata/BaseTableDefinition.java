package com.fr.base.chartdata;

/**
 * A chart data definition over a table data.
 */
public interface BaseTableDefinition extends FilterDefinition {
}
