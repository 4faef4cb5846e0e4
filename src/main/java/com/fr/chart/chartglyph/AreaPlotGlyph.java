/*
 * Builds the outlines of a flat area chart over a category axis and a value axis, plain or
 * stacked, straight or smoothed, and decides the order in which series are painted. For each
 * series, three paths are made: a top line held by a FoldLine, a filled area held by a ShapeGlyph,
 * and a helper that gathers points when smoothing is on. The area starts on the value axis's cross
 * value and climbs through each data point. It then returns along that baseline or, when stacked,
 * along the top of the series beneath it. Each point also gets a hit shape, a marker and a label.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.ColorBackground;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.chart.base.OuterLight;
import com.fr.chart.base.Shadow;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Comparator;

/**
 *  面积图绘图容器
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {

    public static final String XML_TAG = "AreaPlotGlyph";

    private static final long serialVersionUID = -8812027062679027417L;
    private static final double MARKERRAD = 5;//数据点的符号大小
    /**
     * When true, points are gathered in the helper path and turned into curves after the walk,
     * instead of being joined by straight segments.
     */
    private boolean isCurve = false; // 是否平滑


    public void setCurve(boolean isCurve) {
        this.isCurve = isCurve;
    }

    /**
     * 建立数据系列的Glyph
     */
    public void layoutDataSeriesGlyph(int plotRegionNumber) {
        // Each series is cast to DataSeries4Area, so a series of another type throws
        // ClassCastException here.
        for(int i = 0; i < getSeriesSize(); i++) {
            dealAreaShape4PlotGlyph((DataSeries4Area)getSeries(i), this, getxAxisGlyph(), getSeriesAxisGlyph(i), plotRegionNumber);
        }
        this.dealLabelBoundsInOrder();
    }

    /**
     * 建立数据系列的Glyph
     *
     * @param series 数据系列
     * @param plot 容器
     * @param categoryAxis Category轴
     * @param valueAxis Value轴
     * @param plotRegionNumber 目标Plot区域号
     */
    public void dealAreaShape4PlotGlyph(DataSeries4Area series, CategoryPlotGlyph plot, AxisGlyph categoryAxis, AxisGlyph valueAxis, int plotRegionNumber) {
        // A null series gets no outline and no draw implementation.
        if(series == null) {
            return;
        }
        //根据系列数增加fold
        GeneralPath lineGra = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        LineStyleInfo lineStyleInfo = new LineStyleInfo();
        // This LineStyleInfo becomes the FoldLine's style now and only gets its color and stroke
        // later, from dealLineStyle.
        fillLineStyleInfo(series, lineGra, lineStyleInfo);

        //绘图path
        GeneralPath areaGra = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        GeneralPath helper = new GeneralPath(GeneralPath.WIND_NON_ZERO);

        //根据系列固定绘图类
        ShapeGlyph shapeGlyph = new ShapeGlyph(areaGra);
        series.setDrawImpl(shapeGlyph);
        // dealLineStyle reads the background that these conditions set, so this call must come
        // before it for the line to match the fill color.
        shapeGlyph.dealCondition(this.getConditionCollection(), series, createColors4Series());
        // Half transparency lets overlapping unstacked areas show through one another.
        shapeGlyph.setAlpha(0.5f);
        dealLineStyle(shapeGlyph, lineStyleInfo);
        // The area path opens at the first category's x on the cross-value line, so the first
        // point's lineTo rises from the baseline.
        areaGra.moveTo((float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(0)).getX(),
                (float) valueAxis.getPoint2D(valueAxis.getCrossValueInPlot()).getY());


        dealPath4DataSeriese(series, plot, categoryAxis, valueAxis, lineGra, helper, areaGra, plotRegionNumber);
        addChartStyle4DataSeries(this.plotStyle, series, shapeGlyph, areaGra);
    }

    /**
     * Only a ColorBackground produces a style. For plotStyle 1, 2, 4 and 5, the top line is
     * recoloured with the fill color and given a new stroke, and a matching series style is built
     * from the area path. Style 5 is the only one built without the axis direction. Any other
     * plotStyle, or a background that is not a solid color, leaves the series style and the top
     * line unchanged.
     */
    private void addChartStyle4DataSeries(int plotStyle, DataSeries4Area series, ShapeGlyph shapeGlyph, GeneralPath path){
         if(!(shapeGlyph.getBackground() instanceof ColorBackground)){
             return;
         }
        Color color = ((ColorBackground)shapeGlyph.getBackground()).getColor();
        ChartStyle dataSeriesStyle = null;
        boolean axisReversed = this.getyAxisGlyph().hasAxisReversed();
        if(plotStyle == 1){
            LineStyleInfo lineStyleInfo = new LineStyleInfo();
            lineStyleInfo.setAttrLineColor(new AttrColor(color));
            lineStyleInfo.setAttrLineStyle(new AttrLineStyle(0));
            series.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
            dataSeriesStyle = new AreaPlane3DStyle(color, true, path, axisReversed);
        }else if(plotStyle == 2){
            LineStyleInfo lineStyleInfo = new LineStyleInfo();
            lineStyleInfo.setAttrLineColor(new AttrColor(color));
            lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
            series.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
            dataSeriesStyle = new AreaHighLightChartStyle(color, true, path, axisReversed);
        }else if(plotStyle == 4){
            LineStyleInfo lineStyleInfo = new LineStyleInfo();
            lineStyleInfo.setAttrLineColor(new AttrColor(color));
            lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
            series.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
            dataSeriesStyle = new AreaTopDownShadeStyle(color, true, path, axisReversed);
        }else if(plotStyle == 5){
            LineStyleInfo lineStyleInfo = new LineStyleInfo();
            lineStyleInfo.setAttrLineColor(new AttrColor(color));
            lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
            series.getTopFoldLine().setLineStyleInfo(lineStyleInfo);
            dataSeriesStyle = new AreaTransparentChartStyle(color, true, path);
        }
        if(dataSeriesStyle != null){
            series.setDataSeriesStyle(dataSeriesStyle);
        }
    }

    //为线的样式赋值
    private void fillLineStyleInfo(DataSeries4Area series, GeneralPath lineGra, LineStyleInfo lineStyleInfo) {
        FoldLine fold = new FoldLine(lineGra);
        series.setTopFoldLine(fold);
        fold.setLineStyleInfo(lineStyleInfo);
        OuterLight outerLight = new OuterLight();
        outerLight.setOuterAlpha(0.4f);
        outerLight.setOutSize(10); //外发光大小范围
        outerLight.setOuterColor(Color.gray);
        lineStyleInfo.setOuterLight(outerLight);
        Shadow shadow = new Shadow();
        shadow.setShadowAlpha(0.2f);
        shadow.setShadowColor(Color.gray);
        shadow.setShadowSize(4);
        lineStyleInfo.setShadow(shadow);

    }

    //设置线的样式
    private void dealLineStyle(ShapeGlyph shapeGlyph, LineStyleInfo lineStyleInfo) {
        // Blue is kept when the background is not a ColorBackground, including when it is null.
        Color color = Color.blue;
        Background background = shapeGlyph.getBackground();
        if(background instanceof ColorBackground) {
            color = ((ColorBackground)background).getColor();
        }
        lineStyleInfo.setAttrLineColor(new AttrColor(color));
        lineStyleInfo.setAttrLineStyle(new AttrLineStyle(5));
    }

    //为DataSeries进行数据点path绘制
    private void dealPath4DataSeriese(DataSeries series, CategoryPlotGlyph plot, AxisGlyph categoryAxis, AxisGlyph valueAxis,
                                      GeneralPath fold, GeneralPath helper, GeneralPath area, int plotRegionNumber) {
        double[] baseYVals = new double[series.getDataPointCount()];

        // Unstacked areas close along this single baseline at the value axis's cross value.
        float baseYVal = (float) valueAxis.getPoint2D(valueAxis.getCrossValueInPlot()).getY();
        for(int i = 0; i < series.getDataPointCount(); i++) {
            DataPoint dataPoint = series.getDataPoint(i);
            // preSum is the total of the series below at this category, and the point sits at
            // preSum plus its own value; for example, preSum 30 and value 10 put the point at 40
            // on the axis.
            double dataPointPercentValue = plot.getDataPointPercentValue(series.getSeriesIndex(), i);
            float newPointX = (float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(i)).getX();
            double preSumValue = plot.getPreSum4Area(series.getSeriesIndex(), i);
            // Every point gets its stack base, as the stacked area closes along all of them.
            baseYVals[i] = valueAxis.getBounds().getY() + (float) valueAxis.getPoint2D(preSumValue).getY();
            // Points whose x falls outside the plot get no vertex, hit shape, marker or label.
            if(isDataPointXNotInPlotBounds(newPointX)) {
                continue;
            }
            float newPointY = 0;
            newPointY = (float) (valueAxis.getBounds().getY() + (float) valueAxis.getPoint2D(preSumValue + dataPointPercentValue).getY());

            movePathWithEveryDataPoint(helper, fold, area, i, newPointX, newPointY);

            // The hit shape is a 6x6 circle centred on the point, while the marker built next is a
            // 10x10 square from MARKERRAD.
            Arc2D.Double shape = new Arc2D.Double(newPointX - 3, newPointY - 3, 6, 6, 0, 360, Arc2D.PIE);
            dataPoint.setShape(shape);
            initMarkerGlyph(dataPoint, newPointX, newPointY);
            dealDataPointLabel(dataPoint, plotRegionNumber);
        }
        // Smoothed edges are produced only after all points are gathered, and the base side is
        // added after that.
        completionCurve(helper, fold, area);
        areaAndCurvePathMove(series, helper, area, categoryAxis, baseYVals, baseYVal);
    }

    /**
     * Makes sure the default condition has a marker type before styling, then makes the marker the
     * point's draw implementation.
     */
    private void initMarkerGlyph(DataPoint dataPoint, float newPointX, float newPointY) {
        checkComMarker();
        //建立MarkerGlyph，设定数据点样式
        MarkerGlyph markerGlyph = new MarkerGlyph();
        markerGlyph.dealCondition4Line(this.getConditionCollection(), dataPoint, this.createColors4Series());
        Rectangle2D.Double markerShape = new Rectangle2D.Double(newPointX - MARKERRAD, newPointY - MARKERRAD, 2 * MARKERRAD, 2 * MARKERRAD);
        markerGlyph.setShape(markerShape);
        dataPoint.setDrawImpl(markerGlyph);
    }

    /**
     * 判断是否有标注图形如果没有，则加上
     */
    private void checkComMarker() {
        // Adds a NullMarker type only when none exists, so repeated calls for every point never
        // add duplicates.
        ConditionAttr defaultAttr = this.getConditionCollection().getDefaultAttr();
        AttrMarkerType attrMarkType = (AttrMarkerType) defaultAttr.getExisted(AttrMarkerType.class);
        if(attrMarkType == null) {
            defaultAttr.addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        }
    }

    //计算fold的path和area的path，注意fold是绘制线，area是绘制底下的面积
    private void movePathWithXAxisGlyph(DataSeries series, AxisGlyph axis, GeneralPath fold, GeneralPath area, int i, float newPointY) {
        float newPointX;
        if(i == 0) {            //第一个数据点，先把基准点移上去，以便于绘制area
            newPointX = (float) axis.getPoint2D(i - 1).getX();
            fold.moveTo(newPointX, newPointY);
        }
        if(i > 0){
            newPointX = (float) axis.getPoint2D(i - 1).getX();
            fold.lineTo(newPointX, newPointY);
            area.lineTo(newPointX, newPointY);
        }
        newPointX = (float) axis.getPoint2D(i).getX();
        fold.lineTo(newPointX, newPointY);
        area.lineTo(newPointX, newPointY);
        if(i < series.getDataPointCount() && series.getDataPointCount() > 1){
            area.lineTo((float) axis.getPoint2D(i + 1).getX(), newPointY);
            fold.lineTo((float) axis.getPoint2D(i + 1).getX(), newPointY);
        }
    }

    /**
     * In curve mode only the helper grows; fold and area get their curve later, in
     * completionCurve. In straight mode fold starts afresh whenever it has no current point, which
     * happens when earlier points were skipped as out of bounds. area always extends, because it
     * was already opened at the baseline.
     */
    private void movePathWithEveryDataPoint(GeneralPath helper, GeneralPath fold, GeneralPath area,
                                            int i,  float newPointX, float newPointY) {
        if(isCurve) {
            if (helper.getCurrentPoint() == null) {
                helper.moveTo(newPointX, newPointY);
            } else {
                helper.lineTo(newPointX, newPointY);
            }
        } else {
            if (i == 0 || fold.getCurrentPoint() == null) {
                fold.moveTo(newPointX, newPointY);

            } else {
                fold.lineTo(newPointX, newPointY);
            }
            area.lineTo(newPointX, newPointY);
        }
    }

    /**
     * ChartUtils.curveTo appends a curve through the helper's points to both paths. The helper is
     * then reset, because pathMoveWithStacked reuses it for the base side.
     */
    private void completionCurve(GeneralPath helper, GeneralPath fold, GeneralPath area) {
        if(isCurve) {
            ChartUtils.curveTo(fold, helper);
            ChartUtils.curveTo(area, helper);
            helper.reset();
        }
    }

    private void areaAndCurvePathMove(DataSeries series, GeneralPath helper, GeneralPath area, AxisGlyph categoryAxis,
                                      double[] baseYVals, float baseYVal) {
        if(isStacked()) {
            pathMoveWithStacked(helper, area, categoryAxis, baseYVals);
        } else {
            // Returns from the last category to the first along the flat baseline, bringing the
            // outline back under its start.
            for(int i = series.getDataPointCount() - 1; i >= 0; i--) {
                area.lineTo((float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(i)).getX(), baseYVal);
            }
        }
    }

    private void pathMoveWithStacked(GeneralPath helper, GeneralPath area, AxisGlyph categoryAxis, double[] baseYVals) {
        if(isCurve) {
            // The stack base is gathered right to left in the helper and smoothed into the area,
            // so the lower edge is curved like the top edge.
            for (int i = baseYVals.length - 1; i >= 0; i--) {
                if (i == baseYVals.length - 1) {
                    helper.moveTo((float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(i)).getX(), (float) baseYVals[i]);
                } else {
                    helper.lineTo((float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(i)).getX(), (float) baseYVals[i]);
                }
            }
            ChartUtils.curveTo(area, helper);
            helper.reset();
        } else {
            for (int i = baseYVals.length - 1; i >= 0; i--) {
                area.lineTo((float) categoryAxis.getPoint2D(categoryAxis.getTickIndex4Value(i)).getX(), (float) baseYVals[i]);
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


    /**
     * 得到绘图顺序
     *
     * @return 返回绘图所用的数据系列的绘图顺序
     */
    public int[] getDrawSequence() {
        // Stacked series are painted top-down: three series give [2, 1, 0], so series 0, at the
        // bottom of the stack, comes last.
        if(isStacked()) {
            int array[] = new int[getSeriesSize()];
            for(int i = 0; i < getSeriesSize(); i++) {
                array[i] = getSeriesSize() - i - 1;
            }
            return array;
        } else {
            // Unstacked series are ordered by their largest absolute non-null value, biggest
            // first, so smaller areas are painted over larger ones. A series with only null points
            // keeps -1 and sorts last. Arrays.sort on objects is stable, so ties keep index order:
            // maxima 3, 8, 3 give [1, 0, 2].
            final Integer[] indexArray = new Integer[getSeriesSize()];
            final double[] maxValArray = new double[getSeriesSize()];
            for(int i = 0; i < getSeriesSize(); i++) {
                indexArray[i] = new Integer(i);
                maxValArray[i] = -1;
                DataSeries series = getSeries(i);
                for(int j = 0; j < series.getDataPointCount(); j++) {
                    if(!series.getDataPoint(j).isValueIsNull()
                            && Math.abs(series.getDataPoint(j).getValue()) > maxValArray[i]) {
                        maxValArray[i] = Math.abs(series.getDataPoint(j).getValue());
                    }
                }
            }
            Arrays.sort(indexArray, new Comparator() {
                public int compare(Object a, Object b) {
                    Integer i1 = (Integer) a;
                    Integer i2 = (Integer) b;
                    return maxValArray[i1.intValue()] > maxValArray[i2.intValue()] ? -1 : (maxValArray[i1.intValue()] < maxValArray[i2.intValue()] ? 1 : 0);
                }
            });
            int array[] = new int[indexArray.length];
            for(int i = 0; i < indexArray.length; i++) {
                array[i] = indexArray[i].intValue();
            }
            return array;
        }
    }

    /**
     * 是否相等
     *
     * @param obj 待比较对象
     * @return 相等返回true,否则返回false
     */
    public boolean equals(Object obj) {
        return obj instanceof AreaPlotGlyph &&
                super.equals(obj) &&
                ((AreaPlotGlyph) obj).isCurve == isCurve;
    }

    public Object clone() throws CloneNotSupportedException {
        Object ob = super.clone();
        return (AreaPlotGlyph) ob;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("isCurve", isCurve);
        return jo;
    }

    @Override
    public String getPlotGlyphType() {
        return XML_TAG;
    }
}
