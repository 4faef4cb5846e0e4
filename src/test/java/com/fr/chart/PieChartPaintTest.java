package com.fr.chart;

import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.PiePlot;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.script.Calculator;
import org.junit.Test;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import static org.junit.Assert.assertEquals;

/**
 * A pie chart over cell data: slice angles by share, painted in the series colours.
 */
public class PieChartPaintTest {

    @Test
    public void slicesTakeTheirShareOfTheCircle() {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        // One category with three series gives one slice per series.
        def.setCategoryName(new Object[]{"Total"});
        def.addSeriesValue(new SeriesDefinition("A", new Object[]{"50"}));
        def.addSeriesValue(new SeriesDefinition("B", new Object[]{"30"}));
        def.addSeriesValue(new SeriesDefinition("C", new Object[]{"20"}));
        Chart chart = new Chart(new PiePlot());
        chart.setFilterDefinition(def);
        BaseChartPainter painter = new ChartCollection(chart).createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 400, 300);
        BufferedImage image = painter.toFloatImage(400, 300, 96);

        ChartGlyph glyph = ((ChartPainter) painter).createChartGlyph(0, 400, 300);
        PlotGlyph plot = glyph.getPlotGlyph();
        Rectangle2D pb = plot.getBounds();
        double[] shares = {0.5, 0.3, 0.2};
        // Arc2D measures angles counter-clockwise from 3 o'clock, so 90 is 12 o'clock and a
        // negative extent runs clockwise. A runs from 90 through -180. B starts at -90 with an
        // extent of -108. C starts at -198 with an extent of -72.
        double start = 90;
        for (int s = 0; s < 3; s++) {
            DataPoint dp = plot.getSeries(s).getDataPoint(0);
            Arc2D arc = (Arc2D) dp.getShape();
            // clockwise from 12 o'clock, each slice its share of 360 degrees
            assertEquals(start, arc.getAngleStart(), 0.001);
            assertEquals(-360 * shares[s], arc.getAngleExtent(), 0.001);
            assertEquals(shares[s], dp.getPercentValue(), 1e-9);
            // the pixel half way out along the slice's middle angle has the series colour
            double mid = Math.toRadians(arc.getAngleStart() + arc.getAngleExtent() / 2);
            // A quarter of the arc's width is half the radius, well inside the slice.
            double r = arc.getWidth() / 4;
            int x = (int) (pb.getX() + arc.getCenterX() + r * Math.cos(mid));
            // Image y grows downward, so the sine is subtracted to move up for angles above 3
            // o'clock.
            int y = (int) (pb.getY() + arc.getCenterY() - r * Math.sin(mid));
            assertEquals(ChartConstants.CHART_COLOR_ARRAY[s].getRGB(), image.getRGB(x, y));
            // The next slice starts where this one ends.
            start += arc.getAngleExtent();
        }
    }
}
