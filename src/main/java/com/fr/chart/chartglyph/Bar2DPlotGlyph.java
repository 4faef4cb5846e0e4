package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ColorInfo;

import java.awt.Color;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

/**
 * Flat columns (or horizontal bars): one rectangle a point, side by side or stacked.
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {
    /**
     * Bumped when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gap in plot units between a bar edge and a label placed against it.
     */
    private static final double LABEL_GAP = 3;

    /**
     * When true, bars get the 3D shading even if the plot style is not STYLE_3D.
     */
    private boolean simulation3D = false;

    public void setSimulation3D(boolean simulation3D) {
        this.simulation3D = simulation3D;
    }

    public boolean isSimulation3D() {
        return simulation3D;
    }

    public void layoutAxisGlyph(int num) {
        super.layoutAxisGlyph(num);
    }

    /**
     * Each point becomes a rectangle from the cross value (or the stack below) to its value,
     * filled with the series colour.
     */
    public void layoutDataSeriesGlyph(int num) {
        if (getxAxisGlyph() == null || getyAxisGlyph() == null) {
            return;
        }
        // Count series per axis first, so side-by-side bars on each axis share the category only
        // among that axis's own series.
        Color[] colors = createColors4Series();
        int seriesSize = getSeriesSize();
        int primaryCount = 0;
        int secondCount = 0;
        for (int i = 0; i < seriesSize; i++) {
            if (isOnSecondAxis(getSeries(i).getSeriesIndex())) {
                secondCount++;
            } else {
                primaryCount++;
            }
        }
        int primaryIndex = 0;
        int secondIndex = 0;
        for (int i = 0; i < seriesSize; i++) {
            DataSeries series = getSeries(i);
            boolean second = isOnSecondAxis(series.getSeriesIndex());
            // Stacked bars all share one slot at index 0. Otherwise each axis numbers its own
            // bars, so three series with one on the second axis give primary slots 0 and 1 of 2
            // and second slot 0 of 1.
            int barNumber = isStacked() ? 1 : (second ? secondCount : primaryCount);
            int barIndex = isStacked() ? 0 : (second ? secondIndex++ : primaryIndex++);
            // The series itself is counted on its axis, so the count is at least one here; the max
            // keeps it so.
            BarDataWithAxisGlyph barData = new BarDataWithAxisGlyph(Math.max(1, barNumber), barIndex,
                    getxAxisGlyph(), second ? getSecondAxisGlyph() : getyAxisGlyph());
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                // Missing or null-valued points get no shape or draw impl and no label.
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                Rectangle2D rect = getBarShape(series, this, j, barData);
                ShapeGlyph shapeGlyph = new ShapeGlyph(rect);
                ColorInfo colorInfo = new ColorInfo();
                // The conditions decide the colour, alpha and border of this point from the
                // palette.
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                Color color = colorInfo.getSeriesColor();
                shapeGlyph.getGeneralInfo().setBackground(ColorBackground.getInstance(color));
                shapeGlyph.getGeneralInfo().setAlpha(colorInfo.getAlpha());
                if (colorInfo.getSeriesAttrBorder() != null) {
                    shapeGlyph.getGeneralInfo().setBorderStyle(colorInfo.getSeriesAttrBorder().getBorderStyle());
                    shapeGlyph.getGeneralInfo().setBorderColor(colorInfo.getSeriesAttrBorder().getBorderColor());
                }
                ChartStyle style = createBarStyle(color, rect);
                // Wrapped only when a style applies; otherwise the plain rectangle is drawn.
                dp.setDrawImpl(style == null ? (com.fr.base.chart.Glyph) shapeGlyph : new StyledGlyph(shapeGlyph, style));
                dp.setShape(rect);
                // Labels are placed per point here; overlaps among them are settled once all
                // points are done.
                dealDataPointLabel(dp, j);
            }
        }
        dealLabelBoundsInOrder();
    }

    /**
     * The effect of the plot style on a bar: shaded 3D (STYLE_3D) or glossy highlight
     * (STYLE_OUTER); none for the other styles.
     */
    protected ChartStyle createBarStyle(Color color, Rectangle2D rect) {
        if (color == null) {
            return null;
        }
        // The style needs the value axis direction so its shading follows a reversed axis.
        boolean reversed = getyAxisGlyph() != null && getyAxisGlyph().hasAxisReversed();
        // The style gets its own copy, since the same rectangle is also stored as the point's
        // shape.
        Rectangle2D r = (Rectangle2D) rect.clone();
        if (getPlotStyle() == ChartConstants.STYLE_3D || simulation3D) {
            // the shading goes over the plain fill
            return new BarHorizontal3DStyle(color, r, false, reversed);
        }
        // The glossy highlight has a separate horizontal variant; the 3D shading is used for both
        // orientations.
        if (getPlotStyle() == ChartConstants.STYLE_OUTER) {
            return isHorizontal() ? new BarHorizontalHighLightStyle(color, r, true, reversed)
                    : new BarHighLightStyle(color, r, true, reversed);
        }
        return null;
    }

    /**
     * A bar drawn by its style (the style paints the bar itself) or over its plain fill.
     */
    static class StyledGlyph extends SpecialGlyph {
        private static final long serialVersionUID = 1L;
        private final ShapeGlyph shapeGlyph;
        private final ChartStyle style;

        StyledGlyph(ShapeGlyph shapeGlyph, ChartStyle style) {
            this.shapeGlyph = shapeGlyph;
            this.style = style;
        }

        public java.awt.Shape getShape() {
            return shapeGlyph.getShape();
        }

        public void draw(java.awt.Graphics g, int resolution) {
            // A style that paints the bar itself skips the plain fill; otherwise the style goes on
            // top of it.
            if (!style.isAvoidOriginDraw()) {
                shapeGlyph.draw(g, resolution);
            }
            style.paintStyle(g);
        }

        public com.fr.json.JSONObject toJSONObject() throws com.fr.json.JSONException {
            // Only the plain shape is exported; the style effect is not part of the JSON.
            return shapeGlyph.toJSONObject();
        }
    }

    /**
     * Above the column for the outside positions, inside it otherwise.
     */
    protected Rectangle2D getLabelBoundsInVertical(Dimension2D pre, Rectangle2D base, int position) {
        double w = pre.getWidth();
        double h = pre.getHeight();
        if (position == LABEL_CENTER) {
            return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getCenterY() - h / 2, w, h);
        }
        // Inside the column, LABEL_GAP above its bottom edge.
        if (position == LABEL_BOTTOM) {
            return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getMaxY() - h - LABEL_GAP, w, h);
        }
        // Any other position sits above the top: base y 100 and label height 12 give a label y of
        // 85.
        return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getY() - h - LABEL_GAP, w, h);
    }

    /**
     * Right of the bar for the outside positions, inside it otherwise.
     */
    protected Rectangle2D getLabelBoundsInHorizontal(Dimension2D pre, Rectangle2D base, int position) {
        double w = pre.getWidth();
        double h = pre.getHeight();
        if (position == LABEL_CENTER) {
            return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getCenterY() - h / 2, w, h);
        }
        // Inside the bar, LABEL_GAP from its left edge.
        if (position == LABEL_LEFT) {
            return new Rectangle2D.Double(base.getX() + LABEL_GAP, base.getCenterY() - h / 2, w, h);
        }
        // Any other position sits right of the bar: a bar ending at x 200 puts the label at 203.
        return new Rectangle2D.Double(base.getMaxX() + LABEL_GAP, base.getCenterY() - h / 2, w, h);
    }

    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
