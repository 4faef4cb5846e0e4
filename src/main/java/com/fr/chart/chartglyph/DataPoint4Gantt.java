package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A task's bar: its start and end times (milliseconds).
 */
public class DataPoint4Gantt extends DataPoint {
    private static final long serialVersionUID = 1L;

    /**
     * Both times are 0 until set. Nothing here keeps the end time after the start time.
     */
    private double startTime;
    private double endTime;

    public String getType() {
        return "DataPoint4Gantt";
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public double getEndTime() {
        return endTime;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // These are written beside the value and the other base fields.
        jo.put("startTime", startTime);
        jo.put("endTime", endTime);
        return jo;
    }
}
