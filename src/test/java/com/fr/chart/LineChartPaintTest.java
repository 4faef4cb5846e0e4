package com.fr.chart;

import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.script.Calculator;
import org.junit.Test;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ChartFactory's line chart (with markers) over 3 categories x 2 series: points where the values
 * put them, axes and legend laid out.
 */
public class LineChartPaintTest {

    @Test
    public void pointsStandAtTheirValues() throws Exception {
        // the factory hands out shared prototypes: work on a copy
        Chart chart = (Chart) ChartFactory.getChartTypes(1)[3].clone();
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(new Object[]{"Jan", "Feb", "Mar"});
        def.addSeriesValue(new SeriesDefinition("Apples", new Object[]{"2", "8", "4"}));
        def.addSeriesValue(new SeriesDefinition("Pears", new Object[]{"6", "1", "7"}));
        chart.setFilterDefinition(def);
        BaseChartPainter painter = new ChartCollection(chart).createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 320);
        BufferedImage image = painter.toFloatImage(500, 320, 96);

        ChartGlyph glyph = ((ChartPainter) painter).createChartGlyph(0, 500, 320);
        RectanglePlotGlyph plot = (RectanglePlotGlyph) glyph.getPlotGlyph();
        // The cast at 169 holds only for a plot with x and y axes. Another chart type would fail
        // here with ClassCastException.
        AxisGlyph x = plot.getxAxisGlyph();
        AxisGlyph y = plot.getyAxisGlyph();
        // categories along the bottom, values from 0 up the left to 8 (the largest, a whole unit of 2)
        assertEquals(AxisGlyph.BOTTOM, x.getPosition());
        assertEquals(AxisGlyph.LEFT, y.getPosition());
        assertEquals(0, y.getMinValue(), 0);
        // 8 is the largest value and a whole multiple of the unit 2, so the axis ends exactly at
        // 8. The y formula at 187 relies on that.
        assertEquals(8, y.getMaxValue(), 0);
        assertEquals(2, y.getMainUnit(), 0);
        Rectangle2D pb = plot.getBounds();
        double[][] values = {{2, 8, 4}, {6, 1, 7}};
        for (int s = 0; s < 2; s++) {
            for (int c = 0; c < 3; c++) {
                DataPoint dp = plot.getSeries(s).getDataPoint(c);
                Rectangle2D marker = dp.getDrawImpl().getShape().getBounds2D();
                // x: the middle of the category's third of the axis
                assertEquals(pb.getWidth() * (c + 0.5) / 3, marker.getCenterX(), 0.6);
                // y: up from the bottom by value / 8 of the height
                assertEquals(pb.getHeight() * (1 - values[s][c] / 8), marker.getCenterY(), 0.6);
                // Rounding rather than truncating keeps a centre at .5 or above on the pixel it
                // mostly covers.
                int px = (int) Math.round(pb.getX() + marker.getCenterX());
                int py = (int) Math.round(pb.getY() + marker.getCenterY());
                assertEquals(ChartConstants.CHART_COLOR_ARRAY[s].getRGB(), image.getRGB(px, py));
            }
        }
        // the legend stands right of the plot with an item a series
        LegendGlyph legend = glyph.getLegendGlyph();
        assertEquals(2, legend.getItems().length);
        assertEquals("Apples", legend.getItems()[0].getLabel());
        assertTrue(legend.getBounds().getX() >= pb.getMaxX());
        // the axis line along the plot's bottom is drawn
        int axisY = (int) Math.floor(pb.getMaxY());
        int dark = 0;
        // The first and last 2 pixels are skipped, where the bottom axis meets the y axis and the
        // line's ends.
        for (int px = (int) pb.getX() + 2; px < pb.getMaxX() - 2; px++) {
            // The mask drops alpha, so any non-white pixel counts as drawn.
            if ((image.getRGB(px, axisY) & 0xFFFFFF) != 0xFFFFFF || (image.getRGB(px, axisY + 1) & 0xFFFFFF) != 0xFFFFFF) {
                dark++;
            }
        }
        // 90% leaves room for gaps such as anti-aliased or tick positions.
        assertTrue(dark > pb.getWidth() * 0.9);
    }
}
