package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data points of one series, and the glyph (line, area) that draws the series as a whole.
 */
public class DataSeries extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    private int seriesIndex;
    private String seriesName;
    /**
     * Points keep the order they were added in, and getDataPoint looks them up by list position.
     */
    private List<DataPoint> points = new ArrayList<DataPoint>();
    private Glyph drawImpl;
    private ChartStyle dataSeriesStyle;

    public DataSeries() {
    }

    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void addDataPoint(DataPoint dp) {
        points.add(dp);
    }

    public void removeDataPoint(DataPoint dp) {
        // List.remove drops the first point equal to dp by DataPoint.equals, which may not be the
        // same object.
        points.remove(dp);
    }

    public int getDataPointCount() {
        return points.size();
    }

    public DataPoint getDataPoint(int index) {
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < points.size() ? points.get(index) : null;
    }

    public void setDrawImpl(Glyph drawImpl) {
        this.drawImpl = drawImpl;
    }

    public Glyph getDrawImpl() {
        return drawImpl;
    }

    public void setDataSeriesStyle(ChartStyle dataSeriesStyle) {
        this.dataSeriesStyle = dataSeriesStyle;
    }

    public ChartStyle getDataSeriesStyle() {
        return dataSeriesStyle;
    }

    public Shape getShape() {
        return drawImpl == null ? null : drawImpl.getShape();
    }

    public Iterator selectableChildren() {
        return points.iterator();
    }

    /**
     * Draws the series glyph, its style, then every point.
     */
    public void draw(Graphics g, int resolution) {
        // The series glyph (line or area) goes first, then the style, then the points, so point
        // glyphs paint over the series shape.
        if (drawImpl != null) {
            drawImpl.draw(g, resolution);
        }
        if (dataSeriesStyle != null) {
            dataSeriesStyle.paintStyle(g);
        }
        for (int i = 0; i < points.size(); i++) {
            points.get(i).draw(g, resolution);
        }
    }

    /**
     * Labels have their own pass, so a plot can draw all series before any label.
     */
    public void drawLabel(Graphics g, int resolution) {
        for (int i = 0; i < points.size(); i++) {
            points.get(i).drawLabel(g, resolution);
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("seriesIndex", seriesIndex);
        jo.put("seriesName", seriesName);
        if (drawImpl != null) {
            jo.put("drawImpl", drawImpl.toJSONObject());
        }
        JSONArray ja = new JSONArray();
        for (int i = 0; i < points.size(); i++) {
            ja.put(points.get(i).toJSONObject());
        }
        jo.put("dataPoints", ja);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        DataSeries cloned = (DataSeries) super.clone();
        // The points are copied into a fresh list so the clone's list and points are its own. The
        // style is left as super.clone leaves it.
        cloned.points = new ArrayList<DataPoint>();
        for (int i = 0; i < points.size(); i++) {
            cloned.points.add((DataPoint) points.get(i).clone());
        }
        if (drawImpl != null) {
            cloned.drawImpl = (Glyph) drawImpl.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Name and style take no part in equality. Points are compared in list order.
        return o instanceof DataSeries && ((DataSeries) o).seriesIndex == seriesIndex
                && com.fr.general.ComparatorUtils.equals(((DataSeries) o).points, points)
                && com.fr.general.ComparatorUtils.equals(((DataSeries) o).drawImpl, drawImpl);
    }
}
