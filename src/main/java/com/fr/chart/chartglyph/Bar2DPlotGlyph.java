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
    private static final long serialVersionUID = 1L;

    private static final double LABEL_GAP = 3;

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
            int barNumber = isStacked() ? 1 : (second ? secondCount : primaryCount);
            int barIndex = isStacked() ? 0 : (second ? secondIndex++ : primaryIndex++);
            BarDataWithAxisGlyph barData = new BarDataWithAxisGlyph(Math.max(1, barNumber), barIndex,
                    getxAxisGlyph(), second ? getSecondAxisGlyph() : getyAxisGlyph());
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                if (dp == null || dp.isValueIsNull()) {
                    continue;
                }
                Rectangle2D rect = getBarShape(series, this, j, barData);
                ShapeGlyph shapeGlyph = new ShapeGlyph(rect);
                ColorInfo colorInfo = new ColorInfo();
                getConditionCollection().changeStyleConditionWithInfo(colorInfo, dp, colors);
                Color color = colorInfo.getSeriesColor();
                shapeGlyph.getGeneralInfo().setBackground(ColorBackground.getInstance(color));
                shapeGlyph.getGeneralInfo().setAlpha(colorInfo.getAlpha());
                if (colorInfo.getSeriesAttrBorder() != null) {
                    shapeGlyph.getGeneralInfo().setBorderStyle(colorInfo.getSeriesAttrBorder().getBorderStyle());
                    shapeGlyph.getGeneralInfo().setBorderColor(colorInfo.getSeriesAttrBorder().getBorderColor());
                }
                dp.setDrawImpl(shapeGlyph);
                dp.setShape(rect);
                if (simulation3D || getPlotStyle() == ChartConstants.STYLE_SHADE) {
                    series.setDataSeriesStyle(null);
                }
                dealDataPointLabel(dp, j);
            }
        }
        dealLabelBoundsInOrder();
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
        if (position == LABEL_BOTTOM) {
            return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getMaxY() - h - LABEL_GAP, w, h);
        }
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
        if (position == LABEL_LEFT) {
            return new Rectangle2D.Double(base.getX() + LABEL_GAP, base.getCenterY() - h / 2, w, h);
        }
        return new Rectangle2D.Double(base.getMaxX() + LABEL_GAP, base.getCenterY() - h / 2, w, h);
    }

    public String getPlotGlyphType() {
        return "Bar2DPlotGlyph";
    }
}
