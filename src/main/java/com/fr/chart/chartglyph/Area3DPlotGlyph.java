/*
 * Lays out and paints a three-dimensional area chart over category and value axes. layoutAxisGlyph
 * adjusts the plot bounds for depth and projection and then builds the 3D axes.
 * layoutDataSeriesGlyph resolves the chart depth, splits it into slabs and gives each series an
 * Area3D outline. That outline's top edge follows the data points and its bottom edge runs back
 * along a base line. draw paints the axes, then every series body, then every label, using the
 * Area3D objects built during layout. The Projection held here is handed to each Area3D and also
 * places every data point's hit shape.
 */
package com.fr.chart.chartglyph;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 *  3D面积图
 */
public class Area3DPlotGlyph extends CategoryPlotGlyph implements Plot3DGlyph{

    private static final long serialVersionUID = 823999902188932597L;
    private static final double HALF = 0.5D;
    /**
     * Layouts run after setProjection pass the new instance to their Area3D objects and use it to
     * project hit shapes.
     */
    private Projection projection = new Projection();   //视图投影
    /**
     * Any value other than -1 is used directly as the depth; -1 makes layoutDataSeriesGlyph derive
     * the depth from deepBase through the projection.
     */
    private int deep = -1;                  //图的厚度,-1即为自适应
    private int deepBase = -1;         //基准深度,自适应时以此为基准

    /**
     * Ratio of the gap between series slabs to one slab's depth: with 0.2, a slab of depth 25 is
     * followed by a gap of 5.
     */
    private double seriesIntervalPercent; //系列间隔占厚度的比例

    public Projection getProjection() {
        return projection;
    }

    /**
     * 设置视图投影
     *
     * @param projection 视图投影
     */
    public void setProjection(Projection projection) {
        this.projection = projection;
    }

    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    /**
     * 设置厚度
     *
     * @param deep 厚度
     */
    public void setDeep(int deep) {
        this.deep = deep;
    }

    public int getDeep(){
        return this.deep;
    }
    /**
     * 设置厚度自适应基准
     *
     * @param deepBase 基准
     */
    public void set3DDeepBase(int deepBase) {
        this.deepBase = deepBase;
    }
    public int getDeepBase(){
        return this.deepBase;
    }

    /**
     * 建立坐标轴Glyph
     * 在此方法中得到x、y轴
     */
    public void layoutAxisGlyph(int plotRegionNumber) {
        // Runs before the axis layout, so the axes are built inside the bounds it has just reset.
        resetPlotBoundsWith3DDeepAndProjectionBeforeAxisGlyph();
        this.layoutAxisGlyph4ThreeD(this.getxAxisGlyph(), this.getyAxisGlyph(), plotRegionNumber);
        threeDBase.setCovers(new byte[]{1});
    }

    /**
     * 三维图不重置裁剪区域
     *
     * @param g2d Graphics
     */
    protected void resetClip(Graphics2D g2d) {

    }

    /**
     * 建立数据系列的Glyph
     */
    public void layoutDataSeriesGlyph(int plotRegionNumber) {
		// -1 means adaptive: the depth becomes whatever the projection gives for deepBase.
		double deep = this.getDeep();
		if(deep==-1){
             deep = this.getProjection().projecteeDeep(this.getDeepBase());
        }

        Color[] colors = createColors4Series();
        // Stacked series all share one slab at the same depth offset; unstacked series each get
        // their own slab at a different offset.
        if(isStacked()){
            layoutWithStacked(deep, plotRegionNumber, colors);
        }else {
            layoutWithoutStacked(deep, plotRegionNumber, colors);
        }

        dealLabelBoundsInOrder();
    }

    private void layoutWithStacked(double deep, int plotRegionNumber, Color[] colors) {
        // One slab spans the whole depth minus one gap. With deep 60 and seriesIntervalPercent
        // 0.2, the slab depth is 60/1.2 = 50 and the base offset is -0.2*50*0.5 = -5, half a gap.
        double seriesThreeDDeep = deep / (1 + seriesIntervalPercent);
        double baseThreeDDeep = -seriesIntervalPercent * seriesThreeDDeep * HALF;
        for(int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            Area3D area = new Area3D(baseThreeDDeep, seriesThreeDDeep);
            series.setDrawImpl(area);
            area.setProjection(projection);
            area.setTopSize(getCategoryCount());
            if(i == 0){
                area.setIsFirst(true);
            }
            getConditionCollection().changeStyleConditionWithInfo(area.getColorInfo(), series, colors);
            // One base Y per data point, filled during the forward walk and consumed in reverse to
            // close the outline.
            double[] baseYVals = new double[series.getDataPointCount()];
            for(int j = 0; j < series.getDataPointCount(); j++) {
                calculatePreValueWithStacked(area, series.getDataPoint(j), baseYVals, baseThreeDDeep,  j, i, plotRegionNumber);
            }
            // Walks from the last category back to the first along the lower boundary of this
            // layer, so closePath joins the bottom edge to the first top vertex.
            for(int j = baseYVals.length - 1; j >= 0; j--) {
                area.lineTo((float) getxAxisGlyph().getPoint2D(j).getX(), (float) baseYVals[j]);
            }
            area.closePath();
        }
    }

    private void calculatePreValueWithStacked(Area3D area, DataPoint dataPoint, double[] baseYVals,
                                              double baseDeep, int j, int i,  int plotRegionNumber) {
        double dataPointPercentValue = getDataPointPercentValue(i, j);
        float newPointX = (float) getxAxisGlyph().getPointInBounds(j).getX();
        float newPointY = 0;
        // The top of this layer is the running sum through series i and its bottom is the sum
        // through series i-1. For series 0 the bottom sum is 0, because no series index is <= -1.
        double preSumValue = getPrePercentValue(i, j);
        double baseSumValue = getPrePercentValue(i - 1, j);
        newPointY = (float) (getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(preSumValue).getY());
        baseYVals[j] = getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(baseSumValue).getY();
        dealPointPath(dataPoint, area, newPointX, newPointY, baseDeep, j);
        dealDataPointLabel(dataPoint, plotRegionNumber);
    }

    /**
     * Sums absolute values at categoryNumber over series 0..seriesNumber, so negative values still
     * stack upward. In percentage mode the sum is divided by the absolute total of all series.
     * Example: values 2, -3, 5 and seriesNumber 1 give 5, or 5/10 = 0.5. A category whose values
     * are all zero returns 0 instead of dividing by zero.
     */
    private double getPrePercentValue(int seriesNumber, int categoryNumber) {
        double preSumValue4OneSeries = 0;
        double allSumValue4OneSeries = 0;
        for(int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            allSumValue4OneSeries += Math.abs(series.getDataPoint(categoryNumber).getValue());
            if(i <= seriesNumber) {
                preSumValue4OneSeries += Math.abs(series.getDataPoint(categoryNumber).getValue());
            }
        }
        if(!getyAxisGlyph().isPercentage()) {
            return preSumValue4OneSeries;
        } else {
            if(allSumValue4OneSeries == 0) {
                return 0;
            } else {
                return preSumValue4OneSeries / allSumValue4OneSeries;
            }
        }
    }

    /**
     * 根据position进行调整bounds
     *
     * @param labelSize DataPoint label大小
     * @param labelBounds position4Bounds
     * @param plotRegionNumber 目标Plot区域号
     * @return 返回调整后的DataPoint label的bounds
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D labelSize, Rectangle2D labelBounds, int plotRegionNumber) {
        return getDataPointLabelBoundsWithPosition4Line(labelSize, labelBounds, plotRegionNumber);
    }

    private void layoutWithoutStacked(double deep, int plotRegionNumber, Color[] colors) {
        int seriesSize = getSeriesSize();
        // The depth is split into seriesSize slabs, each followed by a gap. With deep 60, an
        // interval of 0.2 and two series, each slab is 60/2.4 = 25 deep and each gap is 5.
        double seriesThreeDDeep = deep / ((1 + seriesIntervalPercent) * seriesSize);
        for(int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            // Base offsets start half a gap from 0 and step by one slab plus one gap: -2.5 for
            // series 0 and -0.2*25*1.5 - 25 = -32.5 for series 1, 30 apart.
            double baseThreeDDeep = -seriesIntervalPercent * seriesThreeDDeep * (HALF + i) - (seriesThreeDDeep * i);
            Area3D area = new Area3D(baseThreeDDeep, seriesThreeDDeep);
            series.setDrawImpl(area);
            area.setProjection(projection);
            getConditionCollection().changeStyleConditionWithInfo(area.getColorInfo(), series, colors);
            double[] baseYVals = new double[series.getDataPointCount()];
            // Unstacked areas close along the series axis's cross value, not along zero.
            double baseValue = getSeriesAxisGlyph(i).getCrossValueInPlot();
            for(int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint point = series.getDataPoint(j);
                // Null points add no vertex, hit shape or label; the return walk below skips the
                // same indices.
                if(!point.isValueIsNull()) {
                    calculatePreValueWithoutStacked(area, series.getDataPoint(j), baseYVals, j, i, baseThreeDDeep, baseValue, plotRegionNumber);
                }
            }
            for(int j = baseYVals.length - 1; j >= 0; j--) {
                if(!series.getDataPoint(j).isValueIsNull()) {
                    area.lineTo((float) getxAxisGlyph().getPoint2D(j).getX(), (float) baseYVals[j]);
                }
            }
            area.closePath();
        }
    }

    private void calculatePreValueWithoutStacked(Area3D area, DataPoint dataPoint, double[] baseYVals,
                                                 int j, int i, double baseThreeDDeep, double baseValue, int plotRegionNumber) {
        double value = dataPoint.getValue();
        float newPointX = (float) getxAxisGlyph().getPoint2D(j).getX();
        float newPointY = (float) (getSeriesAxisGlyph(i).getBounds().getY() + (float) getSeriesAxisGlyph(i).getPointInBounds(value).getY());
        baseYVals[j] = getSeriesAxisGlyph(i).getBounds().getY() + (float)getSeriesAxisGlyph(i).getPointInBounds(baseValue).getY();
        dealPointPath(dataPoint, area, newPointX, newPointY, baseThreeDDeep, j);
        dealDataPointLabel(dataPoint, plotRegionNumber);
    }


    /**
     * Index 0 starts the outline and later points extend it. The 6x6 circular hit shape is centred
     * on the point after projection at the series' base depth, not on the flat 2D point.
     */
    private void dealPointPath(DataPoint dataPoint,  Area3D area, float newPointX, float newPointY, double baseDeep, int j) {
        if(j == 0) {
            area.moveTo(newPointX, newPointY);
        } else {
            area.lineTo(newPointX, newPointY);
        }
        Point2D newPoint = projection.projectee(newPointX, newPointY, baseDeep);
        dataPoint.setShape(new Arc2D.Double(newPoint.getX() - 3, newPoint.getY() - 3, 6, 6, 0, 360, Arc2D.PIE));
    }

    /**
     * @param g2d Graphics对象
     * @param plotRegionNumber 目标Plot区域号
     */
    public void draw(Graphics g2d, int plotRegionNumber) {
        Graphics2D graphics2D = (Graphics2D) g2d;
        draw3DInfo(g2d, plotRegionNumber);
        // The y axis is drawn before the origin moves; the x axis, series and labels are drawn
        // after translating to the plot bounds.
        drawAxisGlyph4ThreeD(getyAxisGlyph(), g2d, plotRegionNumber);
        Rectangle2D orgBounds = getBounds();
        graphics2D.translate(orgBounds.getX(), orgBounds.getY());
        drawAxisGlyph4ThreeD(getxAxisGlyph(), g2d, plotRegionNumber);
        if(isStacked()){
		    int seriesSize = getSeriesSize();
            // Stacked series are painted from index 0 upward.
            for(int i = 0; i < seriesSize; i++) {
                DataSeries series = getSeries(i);
                series.draw(g2d, plotRegionNumber);
            }

            // Labels get a second pass, so no series body painted later covers an earlier series'
            // label.
            seriesSize = getSeriesSize();
            for(int i = 0; i < seriesSize; i++) {
                DataSeries series = getSeries(i);
                series.drawLabel(g2d, plotRegionNumber);
            }
        } else {
            // Unstacked slabs are painted from the last series down to series 0, so series 0,
            // whose offset is closest to 0, is painted last.
            for(int i = getSeriesSize() - 1; i >= 0; i--) {
                DataSeries series = getSeries(i);
                series.draw(g2d, plotRegionNumber);
            }
            for(int i = getSeriesSize() - 1; i >= 0; i--) {
                DataSeries series = getSeries(i);
                series.drawLabel(g2d, plotRegionNumber);
            }
        }
        // Undoes the translation, leaving the caller's Graphics origin as it was passed in.
        graphics2D.translate(-orgBounds.getX(), -orgBounds.getY());
    }

    /**
     * 判断两个对象是否相等
     *
     * @param obj Object对象
     * @return 相等返回true，否则返回false
     */
    public boolean equals(Object obj) {
        return obj instanceof Area3DPlotGlyph &&
                super.equals(obj) &&
                ((Area3DPlotGlyph) obj).deep == deep &&
                ((Area3DPlotGlyph) obj).seriesIntervalPercent == seriesIntervalPercent &&
                ComparatorUtils.equals(((Area3DPlotGlyph) obj).projection, projection);
    }

    /**
     * Writes deep as stored, so an adaptive chart serializes -1 rather than the derived depth.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("projection", projection.toJSONObject());
        jo.put("seriesIntervalPercent", seriesIntervalPercent);
        jo.put("deep", deep);
        return jo;
    }

    @Override
    public String getPlotGlyphType() {
        return "Area3DPlotGlyph";
    }
}
