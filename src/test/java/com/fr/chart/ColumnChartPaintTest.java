package com.fr.chart;

import com.fr.base.chart.BaseChartPainter;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartattr.AreaPlot;
import com.fr.chart.chartattr.Bar2DPlot;
import com.fr.chart.chartattr.Chart;
import com.fr.chart.chartattr.ChartCollection;
import com.fr.chart.chartattr.ChartPainter;
import com.fr.chart.chartattr.Plot;
import com.fr.chart.chartdata.NormalReportDataDefinition;
import com.fr.chart.chartdata.SeriesDefinition;
import com.fr.chart.chartglyph.ChartGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A column chart over cell data, calculated and painted the way a report cell's chart is.
 */
public class ColumnChartPaintTest {

    private static ChartCollection columnChart(Object[] categories, Object[][] series) {
        return chart(new Bar2DPlot(), categories, series);
    }

    private static ChartCollection chart(Plot plot, Object[] categories, Object[][] series) {
        NormalReportDataDefinition def = new NormalReportDataDefinition();
        def.setCategoryName(categories);
        for (int i = 0; i < series.length; i++) {
            def.addSeriesValue(new SeriesDefinition(series[i][0], series[i][1]));
        }
        Chart chart = new Chart(plot);
        chart.setFilterDefinition(def);
        return new ChartCollection(chart);
    }

    @Test
    public void columnsStandWhereTheValuesPutThem() {
        ChartCollection cc = columnChart(new Object[]{"North", "South", "East"}, new Object[][]{
                {"2023", new Object[]{"10", "30", "20"}},
                {"2024", new Object[]{"15", "5", "25"}}});
        BaseChartPainter painter = cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 300);
        BufferedImage image = painter.toFloatImage(500, 300, 96);

        ChartGlyph glyph = ((ChartPainter) painter).createChartGlyph(0, 500, 300);
        PlotGlyph plot = glyph.getPlotGlyph();
        assertEquals(2, plot.getSeriesSize());
        Rectangle2D pb = plot.getBounds();
        double[][] values = {{10, 30, 20}, {15, 5, 25}};
        double pixelsPerUnit = -1;
        double previousX = -1;
        for (int c = 0; c < 3; c++) {
            for (int s = 0; s < 2; s++) {
                DataPoint dp = plot.getSeries(s).getDataPoint(c);
                Rectangle2D bar = dp.getShape().getBounds2D();
                // bars stand on the plot's bottom (the axis starts at 0) ...
                assertEquals(pb.getHeight(), bar.getMaxY(), 0.5);
                // ... with heights in the ratio of the values
                double ratio = bar.getHeight() / values[s][c];
                if (pixelsPerUnit < 0) {
                    pixelsPerUnit = ratio;
                }
                assertEquals(pixelsPerUnit, ratio, 0.01);
                // left to right: category by category, series by series
                assertTrue(bar.getX() > previousX);
                previousX = bar.getX();
                // the pixel in the middle of the bar has the series colour
                int x = (int) (pb.getX() + bar.getCenterX());
                int y = (int) (pb.getY() + bar.getCenterY());
                assertEquals(ChartConstants.CHART_COLOR_ARRAY[s].getRGB(), image.getRGB(x, y));
            }
        }
        // 30 is the largest value: the axis ends at the next unit (35 or 40), so that bar is the tallest
        DataPoint tallest = plot.getSeries(0).getDataPoint(1);
        assertTrue(tallest.getShape().getBounds2D().getHeight() > pb.getHeight() * 0.7);
        // white background outside the plot
        assertEquals(Color.white.getRGB(), image.getRGB(2, 2));
    }

    @Test
    public void emptyDataPaintsAnEmptyPlot() {
        ChartCollection cc = columnChart(new Object[0], new Object[0][]);
        BaseChartPainter painter = cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 300, 200);
        BufferedImage image = painter.toFloatImage(300, 200, 96);
        ChartGlyph glyph = ((ChartPainter) painter).createChartGlyph(0, 300, 200);
        assertEquals(0, glyph.getPlotGlyph().getSeriesSize());
        assertNull(glyph.getTitleGlyph());
        // nothing but background, axes and grid: no series colour anywhere
        int seriesColor = ChartConstants.CHART_COLOR_ARRAY[0].getRGB();
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                assertTrue(image.getRGB(x, y) != seriesColor);
            }
        }
    }

    @Test
    public void theWebChartGetsTheDataSheetThatIsPainted() throws Exception {
        Bar2DPlot plot = new Bar2DPlot();
        DataSheet sheet = new DataSheet();
        sheet.setVisible(true);
        plot.setDataSheet(sheet);
        ChartCollection cc = chart(plot, new Object[]{"North"}, new Object[][]{{"2024", new Object[]{"10"}}});
        ChartGlyph glyph = ((ChartPainter) cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 300))
                .createChartGlyph(0, 500, 300);
        JSONObject attr = (JSONObject) glyph.toJSONMap(null, 500, 300, null, 0).get("chartAttr");
        assertEquals(glyph.getDataSheetGlyph().toJSONObject().toString(), attr.getJSONObject("dataSheetGlyph").toString());
    }

    @Test
    public void horizontalBarsFromPlainXMLLieAlongTheCategoryAxis() throws Exception {
        Plot plot = (Plot) GeneralXMLTools.readXMLable(XMLableReader.create(new StringReader(
                "<Plot class=\"com.fr.chart.chartattr.Bar2DPlot\"><Bar2DAttr isHorizontal=\"true\"/></Plot>")));
        ChartCollection cc = chart(plot, new Object[]{"North", "South"}, new Object[][]{{"2024", new Object[]{"10", "30"}}});
        BaseChartPainter painter = cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 300);
        PlotGlyph glyph = ((ChartPainter) painter).createChartGlyph(0, 500, 300).getPlotGlyph();
        Rectangle2D north = glyph.getSeries(0).getDataPoint(0).getShape().getBounds2D();
        Rectangle2D south = glyph.getSeries(0).getDataPoint(1).getShape().getBounds2D();
        // bars go from the left, one above the other inside the plot, their lengths with the values
        assertEquals(0, north.getMinX(), 0.5);
        assertTrue(north.getMaxY() <= glyph.getBounds().getHeight() && south.getMaxY() <= north.getMinY());
        assertEquals(3, south.getWidth() / north.getWidth(), 0.01);
    }

    @Test
    public void glossyHorizontalBarsPaintTheSameEachTime() throws Exception {
        Plot plot = (Plot) GeneralXMLTools.readXMLable(XMLableReader.create(new StringReader(
                "<Plot class=\"com.fr.chart.chartattr.Bar2DPlot\"><Bar2DAttr isHorizontal=\"true\"/></Plot>")));
        plot.setPlotStyle(ChartConstants.STYLE_OUTER);
        ChartCollection cc = chart(plot, new Object[]{"North", "South"}, new Object[][]{{"2024", new Object[]{"10", "30"}}});
        ChartGlyph glyph = ((ChartPainter) cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 300))
                .createChartGlyph(0, 500, 300);
        BufferedImage first = new BufferedImage(500, 300, BufferedImage.TYPE_INT_ARGB);
        BufferedImage second = new BufferedImage(500, 300, BufferedImage.TYPE_INT_ARGB);
        for (BufferedImage image : new BufferedImage[]{first, second}) {
            Graphics2D g = image.createGraphics();
            glyph.draw(g, 96);
            g.dispose();
        }
        for (int x = 0; x < 500; x++) {
            for (int y = 0; y < 300; y++) {
                assertEquals(x + "," + y, first.getRGB(x, y), second.getRGB(x, y));
            }
        }
    }

    @Test
    public void stackedAreaClosesOnItsBaseWherePointsLieBeyondTheAxis() {
        AreaPlot plot = new AreaPlot();
        plot.setStacked(true);
        // the category axis shows a and b only: c and d lie beyond its end
        plot.getxAxis().setCustomMaxValue(Double.valueOf(2));
        ChartCollection cc = chart(plot, new Object[]{"a", "b", "c", "d"}, new Object[][]{
                {"low", new Object[]{"2", "2", "2", "2"}}, {"high", new Object[]{"2", "2", "4", "4"}}});
        PlotGlyph glyph = ((ChartPainter) cc.createChartPainterJustTableDataAndDealFormual(Calculator.createCalculator(), 500, 300))
                .createChartGlyph(0, 500, 300).getPlotGlyph();
        // the upper area reaches no higher than its shown points (4): its base beyond the axis stays at 2
        Rectangle2D area = glyph.getSeries(1).getDrawImpl().getShape().getBounds2D();
        double top = glyph.getSeries(1).getDataPoint(0).getShape().getBounds2D().getCenterY();
        assertEquals(top, area.getMinY(), 0.5);
    }
}
