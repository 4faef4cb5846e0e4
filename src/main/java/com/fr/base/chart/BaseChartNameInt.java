package com.fr.base.chart;

import com.fr.json.JSONObject;

/**
 * A chart kind as offered to designers and browsers: a display name and its content code.
 */
public interface BaseChartNameInt {

    String getName();

    /**
     * The content code that getChartTypes takes for this kind.
     */
    int getContent();

    JSONObject createJSON() throws Exception;
}
