package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * A glyph with the shared look (GeneralInfo): its outline is filled with the background and
 * bordered.
 */
public abstract class GeneralGlyph extends SpecialGlyph {
    private static final long serialVersionUID = 1L;

    protected GeneralInfo info = new GeneralInfo();

    public void setGeneralInfo(GeneralInfo info) {
        // The passed info object is not kept, only its settings. Its background object is still
        // shared, and null leaves a default info.
        this.info = new GeneralInfo();
        this.info.setGeneralInfo(info);
    }

    public GeneralInfo getGeneralInfo() {
        return info;
    }

    public void setBackground(Background background) {
        info.setBackground(background);
    }

    public Background getBackground() {
        return info.getBackground();
    }

    public void setAlpha(float alpha) {
        info.setAlpha(alpha);
    }

    public float getAlpha() {
        return info.getAlpha();
    }

    /**
     * Takes the colour (or background), opacity and border the condition collection gives the
     * series.
     */
    public void dealCondition(ConditionCollection collection, DataSeries series, Color[] colors) {
        ColorInfo colorInfo = new ColorInfo();
        collection.changeStyleConditionWithInfo(colorInfo, series, colors);
        applyColorInfo(colorInfo);
    }

    /**
     * The same for a single point.
     */
    public void dealCondition(ConditionCollection collection, DataPoint dp, Color[] colors) {
        ColorInfo colorInfo = new ColorInfo();
        collection.changeStyleConditionWithInfo(colorInfo, dp, colors);
        applyColorInfo(colorInfo);
    }

    private void applyColorInfo(ColorInfo colorInfo) {
        // A series background takes precedence over the plain series colour.
        if (colorInfo.getSeriesAttrBackground() != null && colorInfo.getSeriesAttrBackground().getSeriesBackground() != null) {
            info.setBackground(colorInfo.getSeriesAttrBackground().getSeriesBackground());
        } else {
            info.setBackground(ColorBackground.getInstance(colorInfo.getSeriesColor()));
        }
        info.setAlpha(colorInfo.getAlpha());
        // With no border in the colour info, the glyph keeps its existing border.
        if (colorInfo.getSeriesAttrBorder() != null) {
            info.setBorderStyle(colorInfo.getSeriesAttrBorder().getBorderStyle());
            info.setBorderColor(colorInfo.getSeriesAttrBorder().getBorderColor());
            info.setRoundBorder(colorInfo.getSeriesAttrBorder().isRoundBorder());
        }
    }

    /**
     * The outline the background fills.
     */
    public Shape getOutline4Fill() {
        return getShape();
    }

    /**
     * Paints background and border of the outline.
     */
    public void paint(Graphics g) {
        // A null info paints nothing.
        if (info != null) {
            info.paint(g, getOutline4Fill());
        }
    }

    public void draw(Graphics g, int resolution) {
        paint(g);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        if (info != null) {
            jo.put("generalInfo", info.toJSONObject());
        }
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        // The info is copied so the clone's look can change on its own.
        GeneralGlyph cloned = (GeneralGlyph) super.clone();
        if (info != null) {
            cloned.info = (GeneralInfo) info.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Only the look is compared; shape and position play no part.
        return o instanceof GeneralGlyph && ComparatorUtils.equals(((GeneralGlyph) o).info, info);
    }
}
