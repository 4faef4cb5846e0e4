package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * A GIS map: the addresses and their values are handed to the browser, whose online map places
 * them (toJSONObject). Painted on the server (export, print) it lists each address with its value,
 * since the map tiles come from the online map service.
 */
public class GisMapPlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 1L;

    private boolean isGisType = true;
    private TextAttr textAttr = new TextAttr();

    public void setGisType(boolean isGisType) {
        this.isGisType = isGisType;
    }

    public boolean isGisType() {
        return isGisType;
    }

    /**
     * Server-side painting lists one line per non-null point, starting 4 pixels inside the
     * top-left corner with 2 pixels between lines.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g2d);
        Rectangle2D b = getBounds();
        double y = b.getY() + 4;
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                if (dp.isValueIsNull()) {
                    continue;
                }
                // The address name is used when present, otherwise the category name.
                String name = dp instanceof DataPoint4GisMap && ((DataPoint4GisMap) dp).getAddressName() != null
                        ? ((DataPoint4GisMap) dp).getAddressName() : Utils.objectToString(dp.getCategoryName());
                String text = name + ": " + Utils.doubleToString(dp.getValue());
                Dimension2D d = GlyphUtils.calculateTextDimensionWithNoRotation(text, textAttr, 0);
                // Stops at the first line that would cross the bottom, so the rest of the list is
                // not drawn.
                if (y + d.getHeight() > b.getMaxY()) {
                    return;
                }
                GlyphUtils.drawStrings(g2d, text, textAttr, new Rectangle2D.Double(b.getX() + 4, y, d.getWidth(), d.getHeight()));
                y += d.getHeight() + 2;
            }
        }
    }

    public com.fr.json.JSONObject toJSONObject() throws com.fr.json.JSONException {
        com.fr.json.JSONObject jo = super.toJSONObject();
        // Lets the client tell the GIS form from the other map form.
        jo.put("isGisType", isGisType);
        return jo;
    }

    public String getPlotGlyphType() {
        return "GisMapPlotGlyph";
    }
}
