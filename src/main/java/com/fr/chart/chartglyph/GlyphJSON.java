package com.fr.chart.chartglyph;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Rectangle2D;

/**
 * JSON forms of the geometry the glyphs hand to the web client.
 */
class GlyphJSON {

    private GlyphJSON() {
    }

    /**
     * Keys are x, y, width and height, as doubles in the glyph's coordinates.
     */
    static JSONObject rect(Rectangle2D r) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("x", r.getX());
        jo.put("y", r.getY());
        jo.put("width", r.getWidth());
        jo.put("height", r.getHeight());
        return jo;
    }
}
