/*
 * Binds the chart_auto_refresh command to the inherited related-data refresh handling.
 */
package com.fr.web.core.action2;

/**
 * 图表自动刷新.
 */
public class ChartAutoRefreshAction extends RefreshRelateDataAction {

	@Override
	public String getCMD() {
		return "chart_auto_refresh";
	}

}
