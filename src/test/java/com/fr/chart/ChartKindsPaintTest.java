package com.fr.chart;

import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartFactory;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.Donut2DPlot;
import com.fr.chart.chartattr.MeterPlot;
import com.fr.chart.chartattr.RadarPlot;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.script.Calculator;
import org.junit.Test;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every chart kind of the factory paints its sample data; the meter's needle and the donut's
 * rings stand where their values put them.
 */
public class ChartKindsPaintTest {

    /**
     * Each series row is {name, values}, and its values line up with the categories.
     */
    private static ChartPainter painter(Chart chart, Object[] categories, Object[][] series, int w, int h) {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(categories);
        for (int i = 0; i < series.length; i++) {
            def.addSeriesValue(new SeriesDefinition(series[i][0], series[i][1]));
        }
        chart.setFilterDefinition(def);
        return (ChartPainter) new ChartCollection(chart).createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), w, h);
    }

    @Test
    public void everyKindPaintsItsSampleData() throws Exception {
        // These are the 16 kinds the chart type getter offers, codes 0 to 15.
        for (int t = 0; t <= 15; t++) {
            Chart[] charts = ChartFactory.getChartTypes(t);
            for (int i = 0; i < charts.length; i++) {
                if (t == 12) {
                    // the map chart draws the maps of the Env's map folder: MapChartPaintTest
                    continue;
                }
                ChartPainter painter = new ChartPainter();
                // Each type paints its plot's own default data, not data from a definition.
                painter.addChart(charts[i], charts[i].getPlot().defaultChartData());
                BufferedImage image = painter.toFloatImage(400, 300, 96);
                // The glyph is laid out at the image's 400 by 300 size, so its plot bounds are in
                // the image's pixels.
                ChartGlyph glyph = painter.createChartGlyph(0, 400, 300);
                Rectangle2D pb = glyph.getPlotGlyph().getBounds();
                // something besides the white background is drawn in the plot area
                int drawn = 0;
                // Every second pixel is sampled in each direction. A 300 by 200 plot area, for
                // example, gives 150 × 100 = 15,000 samples, and more than 20 of them must be
                // non-white.
                for (int x = (int) pb.getX(); x < pb.getMaxX(); x += 2) {
                    for (int y = (int) pb.getY(); y < pb.getMaxY(); y += 2) {
                        // The mask drops alpha; 0xFFFFFF is white.
                        if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
                            drawn++;
                        }
                    }
                }
                assertTrue("kind " + t + " type " + i + " " + charts[i].getPlot().getClass().getSimpleName(), drawn > 20);
            }
        }
    }

    @Test
    public void meterNeedlePointsAtTheValue() {
        assertNeedleAt("20");
        assertNeedleAt("70");
        assertNeedleAt("160");
    }

    /**
     * On the half-circle dial the value's share of the dial's range is the needle's angle from
     * the left (0 at 9 o'clock, 180 at 3 o'clock). The needle's tip is its (pure red) pixel
     * farthest from the hub; the hub is the blue half disc at the dial's centre.
     */
    private static void assertNeedleAt(String value) {
        MeterPlot plot = new MeterPlot();
        Chart chart = new Chart(plot);
        chart.getPlot().getLegend().setLegendVisible(false);
        ChartPainter painter = painter(chart, new Object[]{""}, new Object[][]{{"v", new Object[]{value}}}, 400, 300);
        BufferedImage image = painter.toFloatImage(400, 300, 96);
        double start = plot.getMeterStyle().getStartValueResult();
        double end = plot.getMeterStyle().getEndValueFormula();
        // For example, value 70 on a dial from 0 to 100 gives a share of 0.7 and an expected angle
        // of 126 degrees.
        double share = (Double.parseDouble(value) - start) / (end - start);
        double hubX = 0;
        double hubY = 0;
        int hub = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // The hub's x is averaged over its pixels. Its y is the lowest row, because the
                // half disc's flat edge lies on the dial's centre line.
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0x426FB3) {
                    hubX += x;
                    hubY = Math.max(hubY, y);
                    hub++;
                }
            }
        }
        assertTrue(hub > 0);
        hubX /= hub;
        double tipX = hubX;
        double tipY = hubY;
        double far = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                double d = Math.hypot(x - hubX, y - hubY);
                if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000 && d > far) {
                    far = d;
                    tipX = x;
                    tipY = y;
                }
            }
        }
        // Image y grows downward, so hubY - tipY is positive above the hub. With hubX - tipX, a
        // tip to the left gives 0 degrees, straight up gives 90 and to the right gives 180.
        double angle = Math.toDegrees(Math.atan2(hubY - tipY, hubX - tipX));
        // The 6 degree tolerance allows for pixel rounding of the tip and the hub.
        assertEquals("value " + value + " of " + start + ".." + end, 180 * share, angle, 6);
    }

    @Test
    public void donutSlicesTakeTheirShare() {
        ChartPainter painter = painter(new Chart(new Donut2DPlot()), new Object[]{"Total"},
                new Object[][]{{"a", new Object[]{"75"}}, {"b", new Object[]{"25"}}}, 400, 300);
        PlotGlyph plot = painter.createChartGlyph(0, 400, 300).getPlotGlyph();
        // 75 out of a total of 100 gives 0.75.
        assertEquals(0.75, plot.getSeries(0).getDataPoint(0).getPercentValue(), 1e-9);
        // slice a (three quarters clockwise from 12 o'clock) covers 3 o'clock, slice b 10:30
        Rectangle2D a = plot.getSeries(0).getDataPoint(0).getShape().getBounds2D();
        Rectangle2D b = plot.getSeries(1).getDataPoint(0).getShape().getBounds2D();
        assertTrue(a.getWidth() > b.getWidth());
        // b's right edge stays left of a's centre, with 1 pixel of slack, so b lies in the
        // upper-left part.
        assertTrue(b.getMaxX() <= a.getCenterX() + 1);
    }

    @Test
    public void radarWithAnEmptySeriesPaintsTheOthers() {
        ChartPainter painter = painter(new Chart(new RadarPlot()), new Object[]{"a", "b", "c"},
                new Object[][]{{"full", new Object[]{"3", "5", "4"}}, {"empty", new Object[]{null, null, null}}}, 400, 300);
        PlotGlyph plot = painter.createChartGlyph(0, 400, 300).getPlotGlyph();
        // The empty series still counts as a series.
        assertEquals(2, plot.getSeriesSize());
        assertTrue(plot.getSeries(0).getDataPoint(1).getShape() != null);
    }
}
