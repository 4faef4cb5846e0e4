package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Ellipse2D;

/**
 * Bubbles: a circle at each point's (x, y), its area by its size (the largest bubble has
 * maxBubbleRadius).
 */
public class BubblePlotGlyph extends RectanglePlotGlyph {
    /**
     * Bumped when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private double maxBubbleRadius = 30;

    public void setMaxBubbleRadius(double maxBubbleRadius) {
        this.maxBubbleRadius = maxBubbleRadius;
    }

    public void layoutDataSeriesGlyph(int num) {
        if (getxAxisGlyph() == null || getyAxisGlyph() == null) {
            return;
        }
        // The largest absolute size over all series, so every bubble uses one scale.
        double maxSize = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            for (int j = 0; j < getSeries(i).getDataPointCount(); j++) {
                DataPoint dp = getSeries(i).getDataPoint(j);
                // Points that are not bubble points, or have no value, are left out of the scale
                // and the layout.
                if (dp instanceof DataPoint4Bubble && !dp.isValueIsNull()) {
                    maxSize = Math.max(maxSize, Math.abs(((DataPoint4Bubble) dp).getSize()));
                }
            }
        }
        Color[] colors = createColors4Series();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                if (!(dp instanceof DataPoint4Bubble) || dp.isValueIsNull()) {
                    continue;
                }
                DataPoint4Bubble bubble = (DataPoint4Bubble) dp;
                // Radius goes by the square root so area follows size: maxSize 100 and size 25
                // give 30 × 0.5 = 15. Negative sizes use their absolute value; if every size is
                // zero, all radii are zero.
                double r = maxSize == 0 ? 0 : maxBubbleRadius * Math.sqrt(Math.abs(bubble.getSize()) / maxSize);
                // x is read on the x axis, y on the axis this series is drawn against.
                double cx = getxAxisGlyph().getPoint2D(bubble.getX()).getX();
                double cy = getSeriesAxisGlyph(i).getPoint2D(bubble.getValue()).getY();
                Ellipse2D circle = new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
                ShapeGlyph glyph = new ShapeGlyph(circle);
                ColorInfo colorInfo = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                glyph.setBackground(ColorBackground.getInstance(colorInfo.getSeriesColor()));
                glyph.setAlpha(colorInfo.getAlpha());
                if (colorInfo.getSeriesAttrBorder() != null) {
                    glyph.getGeneralInfo().setBorderStyle(colorInfo.getSeriesAttrBorder().getBorderStyle());
                    glyph.getGeneralInfo().setBorderColor(colorInfo.getSeriesAttrBorder().getBorderColor());
                }
                dp.setDrawImpl(glyph);
                dp.setShape(circle);
                dealDataPointLabel(dp, num);
            }
        }
        // Label overlaps are settled once every bubble has its label.
        dealLabelBoundsInOrder();
    }

    public String getPlotGlyphType() {
        return "BubblePlotGlyph";
    }
}
