/*
 * Lays out a line chart. For each series it turns the non-null data points into screen coordinates
 * and builds a straight or curved GeneralPath through them. It also attaches a square marker glyph
 * and a label to each point and feeds the coordinates to trend-line fitting. layoutDataSeriesGlyph
 * calls dealLine4PlotGlyph once per series, which fills two paths through dealLine4AllSeries and
 * dealLinePoint4EveryDataPoint before handing them to curve or straight path handling. The
 * isStartPoint field is shared between those two methods and decides whether the next point starts
 * a new subpath.
 */
package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * 折线图PlotGlyph.
 */
public class LinePlotGlyph extends CategoryPlotGlyph {

    private static final long serialVersionUID = -1824689734124193168L;

    /**
     * Half the side of the marker square: each marker shape is a 10 by 10 rectangle centered on
     * its point.
     */
    private static final double MARKERRAD = 5;

    /**
     * 是否为曲线.
     */
    private boolean isCurve = false;

    /**
     * Set true at the start of every series, and after a null value when isNullValueBreak holds;
     * the next plotted point then starts a new subpath instead of joining the previous one.
     */
    private boolean isStartPoint = true;

    /**
     * 设置是否为曲线
     *
     * @param is 是否为曲线
     */
    public void setCurve(boolean is) {
        // Decides, in dealLine4PlotGlyph and for each point, whether points go through the curve
        // path or become straight lineTo segments; it is part of equals and toJSONObject.
        this.isCurve = is;
    }

    /**
     * 设置各种Series、各种DataPoint的Glyph.
     */
    public void layoutDataSeriesGlyph(int agl) {
    	// Every series is laid out before dealLabelBoundsInOrder runs, so label bounds are
    	// adjusted only after all series have set their points' labels.
    	for (int i = 0; i < this.getSeriesSize(); i++) {
            // The agl argument is passed through as the seriesIndex used for data point labels.
            dealLine4PlotGlyph(this.getSeries(i), this, this.getxAxisGlyph(), this.getSeriesAxisGlyph(i), agl);
        }

        dealLabelBoundsInOrder();
    }


    /**
     * 处理一个系列的数据点与折线
     *
     * @param dataSeries  DataSeries
     * @param plotGlyph   plotGlyph
     * @param xAxisGlyph  xAxisGlyph
     * @param yAxisGlyph  yAxisGlyph
     * @param seriesIndex 传给数据点标签处理的参数
     */
    public void dealLine4PlotGlyph(DataSeries dataSeries, CategoryPlotGlyph plotGlyph, AxisGlyph xAxisGlyph,
                                   AxisGlyph yAxisGlyph, int seriesIndex) {
        // genePath collects the finished line; curvePath holds the points of the current subpath
        // in curve mode until they are smoothed into genePath.
        GeneralPath genePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath curvePath = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        dealLine4AllSeries(dataSeries, plotGlyph, xAxisGlyph, yAxisGlyph, genePath, curvePath, seriesIndex);

        // In curve mode the last subpath is still in curvePath when the loop ends, because
        // flushing only happens at start points, so both paths go to dealCurveLinePath.
        if (isCurve) {
            dealCurveLinePath(genePath, curvePath, dataSeries);
        } else {
            dealCommonLinePath(genePath, dataSeries);
        }

    }

    /**
     * 处理某个Series中的线.
     */
    private void dealLine4AllSeries(DataSeries dataSeries, CategoryPlotGlyph plotGlyph, AxisGlyph xAxisGlyph,
                                    AxisGlyph yAxisGlyph, GeneralPath genePath, GeneralPath curvePath, int seriesIndex) {
        // The arrays are sized by the count of non-null points, the most that the loop below can
        // store.
        int num = calculateLineDataCount(dataSeries);

        double[] xValue = new double[num];
        double[] yValue = new double[num];
        int position = 0;
        // Reset so that each series begins with moveTo rather than a line from the previous
        // series' last point.
        isStartPoint = true;
        for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
            DataPoint dp = dataSeries.getDataPoint(i);
            // Null values get no marker or label; without a null break they are simply skipped, so
            // the line joins the points on either side of them.
            if (dp.isValueIsNull()) {
                if (isNullValueBreak()) {
                    isStartPoint = true;
                }
                continue;
            }
            double percentValue = plotGlyph.getDataPointPercentValue(dataSeries.getSeriesIndex(),
                    i);
            // Tick index plus 0.5 takes the middle of the category band; for example, a point on
            // tick 2 lands at axis position 2.5.
            float x_Y = (float) xAxisGlyph.getPoint2D(xAxisGlyph.getTickIndex4Value(i) + 0.5).getX();
            /**-----此处处理拐点在有效图内才绘制-----*/
            if (this.isDataPointXNotInPlotBounds(x_Y)) {
                // Points outside the plot are dropped entirely, with no path segment, marker,
                // label or trend data. They do not reset isStartPoint, so the line connects the
                // visible points around them.
                continue;
            }
            float y_V = calculatePoint_y(dataSeries, plotGlyph, yAxisGlyph, percentValue, i);

            xValue[position] = x_Y;
            yValue[position++] = y_V;

            dealLinePoint4EveryDataPoint(genePath, curvePath, x_Y, y_V);

            initMarkerGlyph(dp, x_Y, y_V);//设置每个点标记图标

            //在此处处理每个dp的DataPointLabel
            dealDataPointLabel(dp, seriesIndex);
        }
        
        // Receives the coordinates collected in plotting order.
        trendLineFitting(xValue, yValue, dataSeries);
    }

    /**
     * 处理每一个点
     */
    private void dealLinePoint4EveryDataPoint(GeneralPath genePath, GeneralPath curvePath, float x_Y, float y_V) {
        // In curve mode, a start point first flushes the previous subpath from curvePath into
        // genePath through ChartUtils.curveTo, then opens a new subpath in both paths; later
        // points are added only to curvePath. In straight mode points go into genePath directly.
        if (this.isCurve) {
            if (isStartPoint) {
                ChartUtils.curveTo(genePath, curvePath);
                curvePath.reset();
                curvePath.moveTo(x_Y, y_V);
                genePath.moveTo(x_Y, y_V);
                isStartPoint = false;
            } else {
                curvePath.lineTo(x_Y, y_V);
            }
        } else {
            if (isStartPoint) {
                genePath.moveTo(x_Y, y_V);
                isStartPoint = false;
            } else {
                genePath.lineTo(x_Y, y_V);
            }
        }
    }

    /**
     * 计算非空数据个数
     */
    private int calculateLineDataCount(DataSeries dataSeries) {
    	// Counts points whose value is not null, including points later dropped for lying outside
    	// the plot.
    	int count = 0;
    	for (int i = 0; i < dataSeries.getDataPointCount(); i++) {
    		DataPoint dp = dataSeries.getDataPoint(i);
    		if (dp.isValueIsNull()) {
    			continue;
    		}
    		
    		count++;
    	}
    	
    	return count;
    }

    /**
     * 求y坐标
     *
     * @param dataSeries   DataSeries
     * @param plotGlyph    plotGlyph
     * @param yAxisGlyph   yAxisGlyph
     * @param percentValue 百分比值
     * @param orderIndex   次序索引
     * @return y坐标值
     */
    private float calculatePoint_y(DataSeries dataSeries, CategoryPlotGlyph plotGlyph, AxisGlyph yAxisGlyph,
                                   double percentValue, int orderIndex) {
        // Adds the top of the y axis bounds to the axis point for the percent value, turning an
        // axis-local position into a plot position; the series, plot and index arguments do not
        // affect the result.
        return (float) yAxisGlyph.getBounds().getY() + (float) yAxisGlyph.getPoint2D(percentValue).getY();
    }

    /**
     * 根据不同位置得到数据点标签在图中的矩形区域(折线图)
     *
     * @param dimension   标签本身的尺寸信息
     * @param plotBounds  PlotGlyph绘制元素区域
     * @param orderLength 次序
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dimension, Rectangle2D plotBounds, int orderLength) {
        // Uses the line variant of data point label placement.
        return getDataPointLabelBoundsWithPosition4Line(dimension, plotBounds, orderLength);
    }


    private void initMarkerGlyph(DataPoint dp, float x_Y, float y_V) {
        //condition处理 ：数据标记有关的
        MarkerGlyph mg = new MarkerGlyph();
        // The marker's look comes from the conditions this point matches and from the series
        // colors; the shape set next is its 10 by 10 square.
        mg.dealCondition4Line(this.getConditionCollection(), dp, this.createColors4Series());
        mg.setShape(new Rectangle2D.Double(x_Y - MARKERRAD, y_V - MARKERRAD, 2 * MARKERRAD, 2 * MARKERRAD));

        // The marker becomes the point's draw implementation, replacing any earlier one on each
        // layout.
        dp.setDrawImpl(mg);
    }

    /**
     * 覆写此方法，判断是否相等。
     *
     * @param obj 目标对象
     *
     * @return 相等返回true, 否则返回false。
     */
    public boolean equals(Object obj) {
        // isStartPoint is layout state only and is left out of equality.
        return obj instanceof LinePlotGlyph &&
                super.equals(obj) &&
                ((LinePlotGlyph) obj).isCurve == isCurve;
    }

    public Object clone() throws CloneNotSupportedException {
        // isCurve and isStartPoint are primitives and need no extra copying.
        LinePlotGlyph lpg = (LinePlotGlyph) super.clone();

        return lpg;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = super.toJSONObject();
        jsonObject.put("isCurve", isCurve);
        return jsonObject;
    }

    public String getPlotGlyphType() {
        return "LinePlotGlyph";
    }
}
