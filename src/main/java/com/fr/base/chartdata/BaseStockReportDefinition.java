package com.fr.base.chartdata;

/**
 * A stock chart data definition from report cells.
 */
public interface BaseStockReportDefinition extends FilterDefinition {
}
