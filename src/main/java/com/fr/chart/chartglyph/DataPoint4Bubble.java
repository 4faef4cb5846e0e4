package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * A bubble: x, y (the value) and its size.
 */
public class DataPoint4Bubble extends DataPoint4XY {
    private static final long serialVersionUID = 1L;

    private double size;

    public String getType() {
        return "DataPoint4Bubble";
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getSize() {
        return size;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Adds size to the fields the XY point writes. Size is 0 until it is set.
        jo.put("size", size);
        return jo;
    }
}
