package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataPoint4Gantt;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GanttPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;

import java.util.Date;

/**
 * A Gantt chart: tasks down the left, their bars along a date axis at the bottom.
 */
public class GanttPlot extends RectanglePlot {
    private static final long serialVersionUID = 1L;

    public GanttPlot() {
        // Roles are swapped against the names: the x axis holds the tasks on the left, and the y
        // axis is the date axis at the bottom.
        CategoryAxis taskAxis = new CategoryAxis(AxisGlyph.LEFT);
        // the first task at the top
        taskAxis.setAxisReversed(true);
        setxAxis(taskAxis);
        CategoryAxis dateAxis = new CategoryAxis(AxisGlyph.BOTTOM);
        dateAxis.setDate(true);
        setyAxis(dateAxis);
    }

    public PlotGlyph createPlotGlyph(ChartData data) {
        GanttPlotGlyph plotGlyph = new GanttPlotGlyph();
        // The series and their points must be in place before the range scan below.
        install4PlotGlyph(plotGlyph, data);
        // The range runs from the earliest start to the latest end over all non-null points.
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                if (dp instanceof DataPoint4Gantt && !dp.isValueIsNull()) {
                    min = Math.min(min, ((DataPoint4Gantt) dp).getStartTime());
                    max = Math.max(max, ((DataPoint4Gantt) dp).getEndTime());
                }
            }
        }
        // When no point has dates, the range collapses to the current moment rather than staying
        // inverted.
        if (min > max) {
            min = ChartBaseUtils.date2Int(new Date(), ChartConstants.SECOND_TYPE);
            max = min;
        }
        AxisGlyph tasks = getxAxis().createAxisGlyph(data);
        tasks.setAxisType("xAxis");
        plotGlyph.setxAxisGlyph(tasks);
        // Null data gives the date axis no labels. Its range is set right after from the task
        // times.
        AxisGlyph dates = getyAxis().createAxisGlyph(null);
        dates.setAxisType("yAxis");
        // This overrides whatever range createAxisGlyph set.
        dates.initMinMaxValue(min, max);
        plotGlyph.setyAxisGlyph(dates);
        installAxisGlyph(plotGlyph, data);
        return plotGlyph;
    }

    /**
     * Every point must be a DataPoint4Gantt, or it gets no start or end time.
     */
    protected DataPoint createDataPoint() {
        return new DataPoint4Gantt();
    }

    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // The parent creates the points first. The times are filled in afterwards.
        super.addSeries2PlotGlyph(plotGlyph, data);
        if (!(data instanceof GanttChartData)) {
            return;
        }
        GanttChartData gantt = (GanttChartData) data;
        for (int s = 0; s < plotGlyph.getSeriesSize(); s++) {
            DataSeries series = plotGlyph.getSeries(s);
            for (int c = 0; c < series.getDataPointCount(); c++) {
                DataPoint dp = series.getDataPoint(c);
                Date start = gantt.getStartDate(s, c);
                Date end = gantt.getEndDate(s, c);
                // A task missing either date is marked null. The range scan then leaves it out.
                if (start == null || end == null) {
                    dp.setValueIsNull(true);
                } else if (dp instanceof DataPoint4Gantt) {
                    // the date axis counts seconds from 1970-01-01
                    ((DataPoint4Gantt) dp).setStartTime(ChartBaseUtils.date2Int(start, ChartConstants.SECOND_TYPE));
                    ((DataPoint4Gantt) dp).setEndTime(ChartBaseUtils.date2Int(end, ChartConstants.SECOND_TYPE));
                }
            }
        }
    }

    /**
     * Sample tasks for previews.
     */
    public ChartData defaultChartData() {
        // One series across three tasks. Entry [0][i] of the start array pairs with entry [0][i]
        // of the end array for task i.
        return new GanttChartData(new Object[]{"Task1", "Task2", "Task3"}, new Object[]{"Plan"},
                new Object[][]{{"2010-01-01", "2010-01-10", "2010-01-20"}}, new Object[][]{{"2010-01-12", "2010-01-25", "2010-02-05"}});
    }

    public String getPlotName() {
        return Inter.getLocText("ChartF-Gantt");
    }

    public boolean equals(Object o) {
        return o instanceof GanttPlot && super.equals(o);
    }
}
