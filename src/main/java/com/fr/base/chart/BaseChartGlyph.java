package com.fr.base.chart;

import com.fr.json.JSONException;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * The glyph of a whole chart (title, legend, plot), which can describe itself to the web client.
 */
public abstract class BaseChartGlyph implements Glyph {
    private static final long serialVersionUID = 1L;

    /**
     * The web client's view of this chart: "chartAttr" (the glyph's JSON), "dependence",
     * "actionModel", "autoRefreshTime", "sheetIndex" and the canvas entries.
     */
    public abstract Map toJSONMap(Object dependence, int width, int height, Repository repo, int sheetIndex) throws JSONException;

    /**
     * Field-by-field copy from Object: glyphs a subclass keeps in fields stay shared with the
     * clone unless it overrides this.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
