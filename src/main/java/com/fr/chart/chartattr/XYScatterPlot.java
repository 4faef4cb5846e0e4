package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.ScatterChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4XY;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.chart.chartglyph.XYScatterPlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * An XY scatter chart: each series' points at their (x, y), joined by a line when its line
 * style is set.
 */
public class XYScatterPlot extends RectanglePlot {
    private static final long serialVersionUID = 1L;

    private boolean isCurve = false;

    public XYScatterPlot() {
        // Both axes are value axes. Grid lines are turned off on x, and y keeps the ValueAxis
        // default.
        setxAxis(new ValueAxis(AxisGlyph.BOTTOM));
        setyAxis(new ValueAxis(AxisGlyph.LEFT));
        setSecondAxis(new ValueAxis(AxisGlyph.RIGHT));
        getxAxis().setMainGridStyle(0);
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        XYScatterPlotGlyph plotGlyph = new XYScatterPlotGlyph();
        install4PlotGlyph(plotGlyph, data);
        // The curve flag is set before the axis glyphs are built.
        plotGlyph.setCurve(isCurve);
        installXYAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    protected DataPoint createDataPoint() {
        // Points must be DataPoint4XY so addSeries2PlotGlyph can give them an x.
        return new DataPoint4XY();
    }

    /**
     * The points' x values come from the data's x columns.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // The parent fills the y values first. With non-scatter data the points get no x.
        super.addSeries2PlotGlyph(plotGlyph, data);
        if (!(data instanceof ScatterChartData)) {
            return;
        }
        ScatterChartData xy = (ScatterChartData) data;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                // A missing x makes the point null, so installXYAxisGlyph also leaves it out of
                // both ranges.
                Number x = xy.getXValueAt(i, j);
                if (x == null) {
                    dp.setValueIsNull(true);
                } else if (dp instanceof DataPoint4XY) {
                    ((DataPoint4XY) dp).setX(x.doubleValue());
                }
            }
        }
    }

    /**
     * Both axes take the range of their values.
     */
    protected void installXYAxisGlyph(RectanglePlotGlyph plotGlyph, ChartData data) {
        // The bounds start inverted, so the first counted point sets them.
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                // Null points and points without an x do not count toward the ranges.
                if (dp.isValueIsNull() || !(dp instanceof DataPoint4XY)) {
                    continue;
                }
                minX = Math.min(minX, ((DataPoint4XY) dp).getX());
                maxX = Math.max(maxX, ((DataPoint4XY) dp).getX());
                minY = Math.min(minY, dp.getValue());
                maxY = Math.max(maxY, dp.getValue());
            }
        }
        // x and y are updated together, so testing x is enough. With no counted point, both axes
        // get 0..10.
        if (minX > maxX) {
            minX = 0;
            maxX = 10;
            minY = 0;
            maxY = 10;
        }
        AxisGlyph xAxisGlyph = getxAxis().createAxisGlyph(data);
        xAxisGlyph.setAxisType("xAxis");
        // The lower bound is never above 0. x values 2 to 9 give 0..9, and -3 to 5 give -3..5.
        xAxisGlyph.initMinMaxValue(Math.min(0, minX), maxX);
        plotGlyph.setxAxisGlyph(xAxisGlyph);
        AxisGlyph yAxisGlyph = getyAxis().createAxisGlyph(data);
        yAxisGlyph.setAxisType("yAxis");
        yAxisGlyph.initMinMaxValue(Math.min(0, minY), maxY);
        plotGlyph.setyAxisGlyph(yAxisGlyph);
        if (isUseSecondAxis()) {
            AxisGlyph second = getSecondAxis().createAxisGlyph(data);
            second.setAxisType("secondAxis");
            // The second axis copies the y range and differs only in position.
            second.initMinMaxValue(Math.min(0, minY), maxY);
            plotGlyph.setSecondAxisGlyph(second);
        }
        // Must come after the axis glyphs are set.
        installAxisGlyph(plotGlyph, data);
    }

    /**
     * Sample points for previews.
     */
    public ChartData defaultChartData() {
        // Two series of five points each: the first array holds x values, the second y values.
        return new ScatterChartData(new Object[]{"Series1", "Series2"},
                new Object[][]{{"1", "2", "3", "4", "5"}, {"1.5", "2.5", "3.5", "4.5", "5.5"}},
                new Object[][]{{"4", "7", "6", "8", "9"}, {"5", "3", "7", "6", "8"}});
    }

    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        // Condition colours always go to line styles, whether or not the points are joined.
        dealLineCondition(icon, ds, colors);
    }

    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    public boolean isCurve() {
        return isCurve;
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-XYScatter");
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // A missing isCurve reads as false.
        if (reader.isChildNode() && "XYAttr".equals(reader.getTagName())) {
            isCurve = reader.getAttrAsBoolean("isCurve", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("XYAttr").attr("isCurve", isCurve).end();
    }

    public boolean equals(Object o) {
        return o instanceof XYScatterPlot && super.equals(o) && ((XYScatterPlot) o).isCurve == isCurve;
    }
}
