package com.fr.form.ui;

import com.fr.base.chart.BaseChartCollection;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A form widget that shows a chart: its charts and the config of the chart drawn at a size.
 */
public interface BaseChartEditor {

    BaseChartCollection getChartCollection();

    /**
     * The config is drawn at the given width and height.
     */
    JSONObject createJSONConfig2Show(int width, int height, Repository repository, Calculator calculator) throws JSONException;
}
