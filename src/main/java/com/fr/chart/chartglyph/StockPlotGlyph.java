package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.LineStyleInfo;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Candlesticks: for each category a line from low to high and a body from open to close
 * (hollow when the price rose, filled when it fell), and the volume as a bar on the second axis.
 */
public class StockPlotGlyph extends CategoryPlotGlyph {
    private static final long serialVersionUID = 1L;

    private static final double BODY_WIDTH = 0.5;
    private static final double VOLUME_WIDTH = 0.7;

    private Color upColor = Color.white;
    private Color downColor = new Color(0x19, 0x4f, 0x97);
    private Color lineColor = Color.darkGray;
    private Color volumeColor = new Color(192, 192, 192);

    public void layoutDataSeriesGlyph(int num) {
        AxisGlyph x = getxAxisGlyph();
        AxisGlyph y = getyAxisGlyph();
        if (x == null || y == null) {
            return;
        }
        AxisGlyph volumeAxis = getSecondAxisGlyph();
        for (int s = 0; s < getSeriesSize(); s++) {
            DataSeries series = getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint p = series.getDataPoint(c);
                // Points that are not stock points, or have no value, are skipped.
                if (!(p instanceof DataPoint4Stock) || p.isValueIsNull()) {
                    continue;
                }
                DataPoint4Stock dp = (DataPoint4Stock) p;
                // Index 0 is the volume, then open, high, low and close at 1 to 4.
                double[] v = dp.getStockValues();
                double open = v[1];
                double high = v[2];
                double low = v[3];
                double close = v[4];
                double center = x.getPoint2D(x.getTickIndex4Value(c) + 0.5).getX();
                double unit = x.getUnitLen();
                GeneralPath hl = new GeneralPath();
                hl.moveTo((float) center, (float) y.getPoint2D(high).getY());
                hl.lineTo((float) center, (float) y.getPoint2D(low).getY());
                FoldLine line = new FoldLine(hl);
                LineStyleInfo info = new LineStyleInfo();
                info.setAttrLineColor(new AttrColor(lineColor));
                info.setAttrLineStyle(new AttrLineStyle(1));
                line.setLineStyleInfo(info);
                dp.setHighLowLine(line);
                // The body's top is at the larger of open and close, so it spans the same range
                // whether the price rose or fell.
                double top = y.getPoint2D(Math.max(open, close)).getY();
                double bottom = y.getPoint2D(Math.min(open, close)).getY();
                // At least 1 pixel, so a day with open equal to close still shows a body.
                Rectangle2D body = new Rectangle2D.Double(center - unit * BODY_WIDTH / 2, top, unit * BODY_WIDTH, Math.max(1, bottom - top));
                ShapeGlyph bodyGlyph = new ShapeGlyph(body);
                // A close equal to the open counts as a rise and gets the up colour.
                bodyGlyph.setBackground(ColorBackground.getInstance(close >= open ? upColor : downColor));
                bodyGlyph.getGeneralInfo().setBorderStyle(1);
                bodyGlyph.getGeneralInfo().setBorderColor(lineColor);
                dp.setDrawImpl(bodyGlyph);
                dp.setShape(body);
                // Volume is drawn only when there is a second axis and a volume. The bar runs from
                // the axis' cross value to the volume.
                if (volumeAxis != null && !Double.isNaN(v[0])) {
                    double vt = volumeAxis.getPoint2D(v[0]).getY();
                    double vb = volumeAxis.getPoint2D(volumeAxis.getCrossValueInPlot()).getY();
                    ShapeGlyph volume = new ShapeGlyph(new Rectangle2D.Double(center - unit * VOLUME_WIDTH / 2, Math.min(vt, vb),
                            unit * VOLUME_WIDTH, Math.abs(vb - vt)));
                    volume.setBackground(ColorBackground.getInstance(volumeColor));
                    // Half transparent, so the candlesticks drawn over the volume stay visible.
                    volume.setAlpha(0.5f);
                    dp.setVolumeGlyph(volume);
                }
                dealDataPointLabel(dp, num);
            }
        }
        // Labels are moved apart only after every series is laid out.
        dealLabelBoundsInOrder();
    }

    public String getPlotGlyphType() {
        return "StockPlotGlyph";
    }
}
