package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.general.FRFont;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;

/**
 * The data table below a plot: a row of category names, then one row a series (legend icon,
 * name, the values under their categories).
 */
public class DataSheetGlyph extends GeneralGlyph {
    private static final long serialVersionUID = 1L;

    private PlotGlyph plotGlyph;
    private LegendItem[] items;
    private FRFont font = FRFont.getInstance();
    private Format format;
    private Rectangle2D bounds = new Rectangle2D.Double();

    public DataSheetGlyph() {
    }

    public DataSheetGlyph(PlotGlyph plotGlyph, LegendItem[] items) {
        this.plotGlyph = plotGlyph;
        // A null item array becomes empty, and draw adds icons only for rows below the array's
        // length.
        this.items = items == null ? new LegendItem[0] : items;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    private TextAttr textAttr() {
        return new TextAttr(font);
    }

    public double getRowHeight() {
        // Row height is the height of the sample text "Ag" in the font plus 4. Example: text 14
        // high gives rows 18 high.
        return GlyphUtils.calculateTextDimensionWithNoRotation("Ag", textAttr(), 0).getHeight() + 4;
    }

    /**
     * The height the sheet needs: a header row and a row a series.
     */
    public double preferredHeight() {
        // Example: 3 series with rows 18 high need 18 * (1 + 3) = 72.
        return getRowHeight() * (1 + (plotGlyph == null ? 0 : plotGlyph.getSeriesSize()));
    }

    public Shape getShape() {
        return bounds;
    }

    public void draw(Graphics g, int resolution) {
        // Only a rectangular plot with an x axis gets a sheet. Otherwise nothing is drawn, not
        // even the background.
        if (plotGlyph == null || !(plotGlyph instanceof RectanglePlotGlyph)) {
            return;
        }
        super.draw(g, resolution);
        RectanglePlotGlyph rpg = (RectanglePlotGlyph) plotGlyph;
        AxisGlyph xAxis = rpg.getxAxisGlyph();
        if (xAxis == null) {
            return;
        }
        double rowHeight = getRowHeight();
        // X axis points are relative to the plot's left edge, so the plot's x is added. The rows
        // start at the sheet's own top.
        double left = rpg.getBounds().getX();
        double top = bounds.getY();
        int categoryCount = plotGlyph.getCategoryCount();
        TextAttr attr = textAttr();
        for (int c = 0; c < categoryCount; c++) {
            double x0 = left + xAxis.getPoint2D(c).getX();
            // Column c spans from the axis point of category c to that of c + 1.
            double x1 = left + xAxis.getPoint2D(c + 1).getX();
            // Categories beyond the label list get an empty header.
            Object label = c < xAxis.getCategoryLabelList().size() ? xAxis.getCategoryLabelList().get(c) : "";
            GlyphUtils.drawStrings(g, Utils.objectToString(label), attr, new Rectangle2D.Double(x0, top, x1 - x0, rowHeight));
            for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
                DataPoint dp = plotGlyph.getSeries(s).getDataPoint(c);
                // A missing or null-valued point leaves its cell blank.
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                String text = format == null ? Utils.doubleToString(dp.getValue()) : format.format(dp.getValue());
                GlyphUtils.drawStrings(g, text, attr, new Rectangle2D.Double(x0, top + rowHeight * (s + 1), x1 - x0, rowHeight));
            }
            // A vertical line at each column's left edge runs across the header and every series
            // row.
            g.drawLine((int) x0, (int) top, (int) x0, (int) (top + preferredHeight()));
        }
        // s runs up to the series count inclusive, so a horizontal line is drawn at the top of the
        // header and of each series row.
        for (int s = 0; s <= plotGlyph.getSeriesSize(); s++) {
            double y = top + rowHeight * s;
            ((java.awt.Graphics2D) g).draw(new Line2D.Double(bounds.getX(), y, bounds.getMaxX(), y));
            // Row s holds series s - 1. Its legend icon is placed 2 px in from the sheet's left
            // edge.
            if (s > 0 && s - 1 < items.length) {
                Dimension2D d = items[s - 1].preferredDimension();
                items[s - 1].setBounds(new Rectangle2D.Double(bounds.getX() + 2, y, d.getWidth(), rowHeight));
                items[s - 1].draw(g, resolution);
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Only the bounds are added to the base fields.
        jo.put("bounds", GlyphJSON.rect(bounds));
        return jo;
    }
}
