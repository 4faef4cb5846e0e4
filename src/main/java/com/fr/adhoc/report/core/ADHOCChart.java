/*
 * Holds two chart integers that start at -1. parseJSON overwrites only the keys that are present,
 * while createJSON always writes both, so a missing key round-trips as -1.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;

/**
 * 图表
 */
public class ADHOCChart implements JSONTransform {
    private int chartContent = -1;// 图表种类
    private int chartType = -1;// 图表类型

    public void parseJSON(JSONObject jo) throws Exception {
        if (jo.has("chartContent"))
            this.chartContent = jo.getInt("chartContent");
        if (jo.has("chartType"))
            this.chartType = jo.getInt("chartType");
    }

    public JSONObject createJSON() throws Exception {
        return new JSONObject().put("chartContent", this.chartContent).put("chartType", this.chartType);
    }

    public int getChartType() {
        return chartType;
    }

    public int getChartContent() {
        return chartContent;
    }
}
