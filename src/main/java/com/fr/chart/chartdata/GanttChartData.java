package com.fr.chart.chartdata;

import com.fr.general.DateUtils;

import java.util.Date;

/**
 * Gantt data: tasks (categories) and, for each series (plan, actual ...), each task's start and
 * end dates. The value of a (series, task) is its duration in days.
 */
public class GanttChartData extends TopChartData {
    private static final long serialVersionUID = 1L;

    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final double DAY = 24d * 3600 * 1000;

    private Object[] tasks = new Object[0];
    private Object[] series = new Object[0];
    private Object[][] startDates = new Object[0][0];
    private Object[][] endDates = new Object[0][0];

    public GanttChartData() {
    }

    public GanttChartData(Object[] tasks, Object[] series, Object[][] startDates, Object[][] endDates) {
        this.tasks = tasks == null ? new Object[0] : tasks;
        this.series = series == null ? new Object[0] : series;
        this.startDates = startDates == null ? new Object[0][0] : startDates;
        this.endDates = endDates == null ? new Object[0][0] : endDates;
    }

    public int getCategoryLabelCount() {
        return tasks.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        return index >= 0 && index < tasks.length ? tasks[index] : null;
    }

    public int getSeriesCount() {
        return series.length;
    }

    public Object getSeriesLabel(int index) {
        return index >= 0 && index < series.length ? series[index] : null;
    }

    private static Date dateAt(Object[][] dates, int s, int c) {
        // An out-of-range index or a null row gives a null date rather than an exception.
        if (s < 0 || s >= dates.length || dates[s] == null || c < 0 || c >= dates[s].length) {
            return null;
        }
        return DateUtils.object2Date(dates[s][c], true);
    }

    public Date getStartDate(int seriesIndex, int taskIndex) {
        return dateAt(startDates, seriesIndex, taskIndex);
    }

    public Date getEndDate(int seriesIndex, int taskIndex) {
        return dateAt(endDates, seriesIndex, taskIndex);
    }

    public Number getValueAt(int seriesIndex, int taskIndex) {
        Date start = getStartDate(seriesIndex, taskIndex);
        Date end = getEndDate(seriesIndex, taskIndex);
        if (start == null || end == null) {
            return null;
        }
        // Gives fractional days from raw milliseconds: 36 hours apart is 129,600,000 / 86,400,000
        // = 1.5. An end before the start gives a negative value.
        return Double.valueOf((end.getTime() - start.getTime()) / DAY);
    }
}
