/*
 * Lays out and paints a rectangular plot area with an x axis, a y axis and an optional second
 * value axis, any of which may be null. layoutDoubleAxisGlyph runs four passes, and each pass goes
 * over all three axes before the next one starts: seed each axis's bounds and zero bounds, two
 * label passes on plotBounds, then computing axis length and origin. If the second axis aligns its
 * zero, the zero points of the two value axes are then reconciled, and plotBounds becomes this
 * glyph's bounds. Drawing paints the background, interval bands and grid first, then the
 * superclass content, then the axes in coordinates shifted to the plot's top-left corner.
 * Selection, JSON output and equality all take the three axes and the two band colours into
 * account.
 */
package com.fr.chart.chartglyph;

import com.fr.base.background.IntervalColorBackground;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.base.LineStyleInfo;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.core.IteratorChain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 绘图区域的Glyph
 */
public abstract class RectanglePlotGlyph extends PlotGlyph {
    private static final long serialVersionUID = 5255907684426431466L;

    //x轴和y轴的相交最小比例
    private static final double MIN_SECOND = 0.2;
    //x轴和y轴的相交最大比例
    private static final double MAX_SECOND = 0.8;

    /**
     * Primary axis; layout, drawing, selection and JSON all skip it when null, but the
     * interval-length helpers read it without a check.
     */
    private AxisGlyph xAxisGlyph;
    private AxisGlyph yAxisGlyph;
    private AxisGlyph secondAxisGlyph; //双轴
    private boolean interactiveAxisTooltip = false;//坐标轴的tooltip是否显示交互信息

    /**
     * When non-null, paintYBackground fills bands of this colour spaced by
     * getHorizontalIntervalLength, and toJSONObject writes it as a CSS colour.
     */
    private Color horizontalIntervalBackgroundColor;
    /**
     * When non-null, paintXBackground fills bands of this colour spaced by
     * getVerticalIntervalLength.
     */
    private Color verticalIntervalBackgroundColor = null;

    public void setyAxisGlyph(AxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public AxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setSecondAxisGlyph(AxisGlyph secondAxisGlyph) {
        this.secondAxisGlyph = secondAxisGlyph;
    }

    public AxisGlyph getSecondAxisGlyph() {
        return secondAxisGlyph;
    }

    public void setHorizontalIntervalBackgroundColor(Color horizontalIntervalBackgroundColor) {
        this.horizontalIntervalBackgroundColor = horizontalIntervalBackgroundColor;
    }

    public void setVerticalIntervalBackgroundColor(Color verticalIntervalBackgroundColor) {
        this.verticalIntervalBackgroundColor = verticalIntervalBackgroundColor;
    }

    public void setInteractiveAxisTooltip(boolean interactiveAxisTooltip) {
        this.interactiveAxisTooltip = interactiveAxisTooltip;
    }

    /**
     * 坐标轴和绘图区域的布局
     *
     * @param num 默认宽度和高度是横竖轴的长度刻度的1/num
     */
    public void layoutAxisGlyph(int num) {
        // Lays out with this glyph's own three axes; the work is in layoutDoubleAxisGlyph.
        layoutDoubleAxisGlyph(getxAxisGlyph(), getyAxisGlyph(), getSecondAxisGlyph(), num);
    }

    /**
     * 双轴坐标轴和绘图区域的布局
     *
     * @param xAxisGlyph      x轴
     * @param yAxisGlyph      y轴
     * @param secondAxisGlyph 第二纵轴
     * @param num             默认宽度和高度是横竖轴的长度刻度的1/num
     */
    protected void layoutDoubleAxisGlyph(AxisGlyph xAxisGlyph, AxisGlyph yAxisGlyph, AxisGlyph secondAxisGlyph, int num) {
        // initBounds seeds every axis's bounds and zero bounds; plotBounds is handed through the
        // label and length passes and then set as this glyph's bounds.
        Rectangle2D initBounds = getBounds();
        Rectangle2D plotBounds = getBounds();

        //设置bounds和零点
        initAxisGlyphBoundsAndZeroBounds(xAxisGlyph, initBounds);
        initAxisGlyphBoundsAndZeroBounds(yAxisGlyph, initBounds);
        initAxisGlyphBoundsAndZeroBounds(secondAxisGlyph, initBounds);

        //平衡坐标轴和label
        dealPlotBoundsWithAxisGlyph(xAxisGlyph, plotBounds, num);
        dealPlotBoundsWithAxisGlyph(yAxisGlyph, plotBounds, num);
        dealPlotBoundsWithAxisGlyph(secondAxisGlyph, plotBounds, num);

        //平衡水平方向上的坐标轴和label
        dealPlotBoundsWidthAxisInHorizontal(xAxisGlyph, plotBounds);
        dealPlotBoundsWidthAxisInHorizontal(yAxisGlyph, plotBounds);
        dealPlotBoundsWidthAxisInHorizontal(secondAxisGlyph, plotBounds);

        //计算坐标轴最终所占绘图区域的长度,origin
        calculateAxisGlyphAttr(xAxisGlyph, plotBounds);
        // Lengths and origins are computed only after both label passes have run on plotBounds for
        // all three axes.
        calculateAxisGlyphAttr(yAxisGlyph, plotBounds);
        calculateAxisGlyphAttr(secondAxisGlyph, plotBounds);

        //双轴图：x轴，y1轴相交或者y2轴有0
        dealSecondAxisGlyphWithZero(yAxisGlyph, secondAxisGlyph);

        // Bounds are replaced only after all passes, so each pass above works from the bounds read
        // at the start of the method.
        setBounds(plotBounds);
    }

    /**
     * 初始化坐标轴和0点的Bounds
     *
     * @param axisGlyph  坐标轴
     * @param initBounds PlotGlyph的初始Bounds
     */
    protected void initAxisGlyphBoundsAndZeroBounds(AxisGlyph axisGlyph, Rectangle2D initBounds) {
        // A null axis is skipped here and in every other pass, so a chart without a second axis
        // lays out with x and y only.
        if (axisGlyph != null) {
            //坐标初始的占绘图区域的初始位置
            axisGlyph.setBounds(initBounds);
            //0点的初始占绘图区域的初始位置
            axisGlyph.setPlotZeroBounds(initBounds);
        }
    }

    /**
     * 处理和坐标轴有关的绘图区域,主要针对横纵坐标轴
     *
     * @param axisGlyph  坐标轴
     * @param plotBounds 绘图区域
     * @param num        默认宽度和高度是横竖轴的长度刻度的1/num
     */
    protected void dealPlotBoundsWithAxisGlyph(AxisGlyph axisGlyph, Rectangle2D plotBounds, int num) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithAxisLabel(plotBounds, num);
        }
    }

    /**
     * 处理和水平方向坐标轴有关的绘图区域
     *
     * @param axisGlyph  坐标轴
     * @param plotBounds 绘图区域
     */
    protected void dealPlotBoundsWidthAxisInHorizontal(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            axisGlyph.dealPlotBoundsWithLabelInHorizontal(plotBounds);
        }
    }

    /**
     * 计算坐标轴最终所占绘图区域的长度
     *
     * @param axisGlyph  坐标轴
     * @param plotBounds 绘图区域
     */
    protected void calculateAxisGlyphAttr(AxisGlyph axisGlyph, Rectangle2D plotBounds) {
        if (axisGlyph != null) {
            axisGlyph.calculateAxisGlyph(plotBounds);
        }
    }

    /**
     * 双轴图处理X轴和第二纵轴的关系
     * 1.0 平行，并居中
     * 2.0 平行，且位于上下两边
     * 3.0 相交
     *
     * @param primaryAxisGlyph 主纵轴
     * @param secondAxisGlyph  次纵轴
     */
    private void dealSecondAxisGlyphWithZero(AxisGlyph primaryAxisGlyph, AxisGlyph secondAxisGlyph) {
        //双轴图，第二轴
        if (secondAxisGlyph == null || !((ValueAxisGlyph) secondAxisGlyph).isAlignZeroValue()) {
            // Nothing to reconcile without a second axis or when it does not align zero; the cast
            // requires the second axis to be a ValueAxisGlyph, otherwise a ClassCastException is
            // thrown.
            return;
        }

        //坐标原点相对于plotBounds得位置
        Point2D primaryPoint = primaryAxisGlyph.getPointInBounds(0);
        Point2D secondPoint = secondAxisGlyph.getPointInBounds(0);
        // For primary positions 2 and 4 the zero points are compared along Y and the axis height
        // is used; for any other position X and the width are used.
        boolean isXShouldChange = (primaryAxisGlyph.getPosition() == 2) || (primaryAxisGlyph.getPosition() == 4);
        double primaryZero, secondZero; //0点的相对位置
        primaryZero = isXShouldChange ? primaryPoint.getY() : primaryPoint.getX();
        secondZero = isXShouldChange ? secondPoint.getY() : secondPoint.getX();
        if (primaryZero == secondZero) {
            return;
        }

        //当前y轴移动后和y轴得相交点
        Rectangle2D bounds = primaryAxisGlyph.getBounds();
        double axisLength = isXShouldChange ? bounds.getHeight() : bounds.getWidth();
        // Example: axis length 400 gives a window from 80 to 320. With primaryZero 150 the second
        // axis is rescaled so its zero lands at 150. With primaryZero 50 and secondZero 250, both
        // axes are moved to 150. The bounds are strict, so a zero at exactly 80 counts as outside.
        if (primaryZero > axisLength * MIN_SECOND && primaryZero < axisLength * MAX_SECOND) {
            //如果相交了
            dealAxisGlyphZeroPoint(secondAxisGlyph, isXShouldChange, primaryZero);
        } else {
            //如果不相交，调整绘图区域居中
            dealAxisGlyphZeroPoint(primaryAxisGlyph, isXShouldChange, (primaryZero + secondZero) / 2);
            dealAxisGlyphZeroPoint(secondAxisGlyph, isXShouldChange, (primaryZero + secondZero) / 2);
        }
    }


    /**
     * 处理坐标轴0点和原点的关系
     *
     * @param axisGlyph     坐标轴
     * @param isXShouldLife 是否是竖直方向上延长
     * @param newZeroPoint  该坐标轴0点的newPoint
     */
    private void dealAxisGlyphZeroPoint(AxisGlyph axisGlyph, boolean isXShouldLife, double newZeroPoint) {
        if (axisGlyph == null) {
            return;
        }
        // The zero point is moved to newZeroPoint by scaling the axis with one coefficient.
        // Example: bounds length 400, zero at 200, target 150 gives 0.75, so the length becomes
        // 300, the origin Y becomes 300 and unitLen shrinks by 0.75. With the zero at 100 and the
        // target at 150 the coefficient is 250/300, the length is about 333 and the origin is left
        // alone. Equal positions keep the coefficient at 1.
        Rectangle2D bounds = axisGlyph.getBounds();
        double boundsValue = isXShouldLife ? bounds.getHeight() : bounds.getWidth();//方向上的布局
        Point2D pointInBounds = axisGlyph.getPointInBounds(0);
        double value = isXShouldLife ? pointInBounds.getY() : pointInBounds.getX();
        double mutilCoe = 1;
        if (value > newZeroPoint) {
            mutilCoe = newZeroPoint / value;
            Point2D axisGlyphOrigin = axisGlyph.getOrigin();
            // Only the Y of the Point2D returned by getOrigin is set, keeping its X, even when the
            // comparison runs along X.
            axisGlyphOrigin.setLocation(axisGlyphOrigin.getX(), mutilCoe * boundsValue);
        } else if (value < newZeroPoint) {
            mutilCoe = (boundsValue - newZeroPoint) / (boundsValue - value);
        }
        axisGlyph.setAxisLength(boundsValue * mutilCoe);
        //计算下图元的宽度
        double unitLen = axisGlyph.getUnitLen();
        unitLen = unitLen * mutilCoe;
        axisGlyph.setUnitLen(unitLen);
    }

    /**
     * 获取某个系列的坐标轴
     *
     * @param i 序数
     * @return 坐标轴
     */
    public AxisGlyph getSeriesAxisGlyph(int i) {
        // A series uses the second axis only when its AttrAxisPosition condition equals "RIGHT";
        // every other series uses the y axis. The condition is dereferenced, and the result is
        // null when the chosen axis is absent.
        AttrAxisPosition position = (AttrAxisPosition) getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, getSeries(i));
        //双轴
        if (ComparatorUtils.equals(position.getAxisPosition(), "RIGHT")) {
            return getSecondAxisGlyph();
        } else {
            return getyAxisGlyph();
        }
    }


    /**
     * 获取dataSheet离plotBounds左边的距离
     *
     * @return 左边距
     */
    public double getPreLeft4DataSheet(int row) {
        // Sums the left widths that each present axis reserves for the given data-sheet row;
        // absent axes add 0.
        double x = 0;
        x += xAxisGlyph == null ? 0 : xAxisGlyph.getPreLeftWidth4DataSheet(row);
        x += yAxisGlyph == null ? 0 : yAxisGlyph.getPreLeftWidth4DataSheet(row);
        x += secondAxisGlyph == null ? 0 : secondAxisGlyph.getPreLeftWidth4DataSheet(row);
        return x;
    }

    /**
     * 处理曲线的路径，曲线选择
     */
    protected void dealCurveLinePath(GeneralPath path, GeneralPath curvePath, DataSeries series) {
        // After ChartUtils.curveTo is applied to the two paths, path (not curvePath) becomes the
        // series' fold line, as in dealCommonLinePath.
        ChartUtils.curveTo(path, curvePath);
        dealLinePath(path, series);
    }

    /**
     * 处理非曲线的路径
     */
    protected void dealCommonLinePath(GeneralPath path, DataSeries series) {
        dealLinePath(path, series);
    }

    /**
     * Side effect: the x axis has notShowAllAttr applied before the data-sheet glyph is built with
     * the sheet's font, format and general info.
     */
    protected DataSheetGlyph createSheetGlyphAndNotShowAxisGlyph(DataSheet sheet, LegendItem[] items) {
        AxisGlyph axisGlyph = this.getxAxisGlyph();
        if (axisGlyph != null) {
            axisGlyph.notShowAllAttr();
        }
        DataSheetGlyph dsGlyph = new DataSheetGlyph(this, items);
        dsGlyph.setFont(sheet.getFont());
        dsGlyph.setFormat(sheet.getFormat());
        dsGlyph.setGeneralInfo(sheet);
        return dsGlyph;
    }

    /**
     * Wraps the path in a FoldLine, installs it as the series' drawing, then applies the style
     * conditions to that line's style using the colours from createColors4Series.
     */
    private void dealLinePath(GeneralPath path, DataSeries series) {
        FoldLine line = new FoldLine(path);
        series.setDrawImpl(line);
        initCondition(line.getLineStyleInfo(), series);
    }

    private void initCondition(LineStyleInfo info, DataSeries series) {
        getConditionCollection().changeStyleConditionWithInfo(info, series, createColors4Series());
    }

    public void setxAxisGlyph(AxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public AxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    /**
     * 默认额外的距离
     */
    public double getPreGap4AxisTopUnit() {
        // Reserves 18 above the plot when the y axis or the second axis has a non-null show-unit;
        // otherwise 0.
        if (isAxisShowUnit(yAxisGlyph) || isAxisShowUnit(secondAxisGlyph)) {
            return 18;
        }
        return 0;
    }

    private boolean isAxisShowUnit(AxisGlyph axisGlyph) {
        return  axisGlyph != null && axisGlyph.getShowUnit() != null;
    }

    /**
     * 默认额外的距离
     */
    public double getPreGap4AxisRightUnit() {
        // Same 18 gap, reserved when the x axis has a show-unit.
        if (xAxisGlyph != null && xAxisGlyph.getShowUnit() != null) {
            return 18;
        }
        return 0;
    }

    /**
     * 获取双轴坐标轴元素
     *
     * @return 迭代器
     */
    public Iterator selectableChildren() {
        // Children are chained in this order: alert-value glyphs first, then the superclass
        // children, then the axes in x, y, second order. Empty sources are left out of the chain.
        List axisGlyphs = new ArrayList();
        if (getxAxisGlyph() != null) {
            axisGlyphs.add(getxAxisGlyph());
        }
        if (getyAxisGlyph() != null) {
            axisGlyphs.add(getyAxisGlyph());
        }
        if (getSecondAxisGlyph() != null) {
            axisGlyphs.add(getSecondAxisGlyph());
        }
        ArrayList alertGlyphs = new ArrayList();
        getAllAlertValueGlyph(alertGlyphs);
        ArrayList iterators = new ArrayList();
        if (!alertGlyphs.isEmpty()) {
            iterators.add(alertGlyphs.iterator());
        }
        if (super.selectableChildren().hasNext()) {
            // A fresh iterator is chained here; the one probed by hasNext above is discarded.
            iterators.add(super.selectableChildren());
        }
        if (!axisGlyphs.isEmpty()) {
            iterators.add(axisGlyphs.iterator());
        }
        return new IteratorChain((Iterator[]) iterators.toArray(new Iterator[0]));

    }

    private void getAllAlertValueGlyph(ArrayList<ChartAlertValueGlyph> list) {
        // Only axes that are ValueAxisGlyph instances contribute alert glyphs; null entries fail
        // instanceof and are skipped. Each getAlertValues array is iterated directly, so it must
        // not be null.
        AxisGlyph[] axisGlyphes = new AxisGlyph[]{xAxisGlyph, yAxisGlyph, secondAxisGlyph};
        for (int i = 0; i < axisGlyphes.length; i++) {
            if (axisGlyphes[i] instanceof ValueAxisGlyph) {
                ChartAlertValueGlyph[] alertGlyphes = ((ValueAxisGlyph) axisGlyphes[i]).getAlertValues();
                for (int j = 0; j < alertGlyphes.length; j++) {
                    list.add(alertGlyphes[j]);
                }
            }
        }
    }

    /**
     * 绘制元素
     *
     * @param g 画笔
     */
    public void draw(Graphics g, int num) {
        // Background, bands and grid are drawn first, so the superclass content and the axes paint
        // over them.
        Graphics2D g2d = (Graphics2D) g;
        drawInfo(g);// 绘制表的元素
        super.draw(g2d, num);
        // g and g2d are the same object, so the axes draw in plot-local coordinates; the opposite
        // translate afterwards restores the caller's transform.
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        //绘图区域上的坐标轴元素
        drawAxisGlyph(xAxisGlyph, g, num);
        drawAxisGlyph(yAxisGlyph, g, num);
        drawAxisGlyph(secondAxisGlyph, g, num);
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }

    /**
     * 绘制坐标轴
     *
     * @param axisGlyph 坐标轴
     * @param g         画笔
     * @param index     第几个div块
     */
    private void drawAxisGlyph(AxisGlyph axisGlyph, Graphics g, int index) {
        if (axisGlyph != null) {
            axisGlyph.draw(g, index);
        }
    }

    /**
     * 绘制图元块的信息
     *
     * @param g 画笔
     */
    public void drawInfo(Graphics g) {
        // paint and the interval bands use the graphics untranslated, with getOutline4Fill as the
        // area; only the grid is drawn after shifting to the plot's corner.
        this.paint(g);
        paintXBackground(g);
        paintYBackground(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.translate(this.getBounds().getX(), this.getBounds().getY());
        //绘制背景网格
        drawBackgroundGrid(g);
        g2d.translate(-this.getBounds().getX(), -this.getBounds().getY());
    }

    /**
     * 垂直方向的区间背景
     *
     * @param g 图形句柄
     */
    private void paintXBackground(Graphics g) {
        if (verticalIntervalBackgroundColor != null) {
            IntervalColorBackground xBackground = new IntervalColorBackground(verticalIntervalBackgroundColor, 3);
            xBackground.setIntervalLength(getVerticalIntervalLength());
            xBackground.paint(g, getOutline4Fill());
        }
    }

    /**
     * 水平方向的区间背景
     *
     * @param g 图形句柄
     */
    private void paintYBackground(Graphics g) {
        if (horizontalIntervalBackgroundColor != null) {
            IntervalColorBackground yBackground = new IntervalColorBackground(horizontalIntervalBackgroundColor, 2);
            yBackground.setIntervalLength(getHorizontalIntervalLength());
            yBackground.paint(g, getOutline4Fill());
        }
    }

    /**
     * 水平方向上的区间长度
     *
     * @return 区间长度
     */
    private double getHorizontalIntervalLength() {
        //类别方向在y轴，数值方向在x轴的坐标轴，水平区间的长度，应该由x轴的刻度值定
        if (xAxisGlyph.getPosition() == 3 || xAxisGlyph.getPosition() == 1) {
            // With the x axis at position 3 or 1, the band length comes from the y axis. For
            // example, unitLen 20 and mainUnit 5 give bands 100 long. Both axes are dereferenced
            // here, so a band colour needs both axes present.
            return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
        }
        return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
    }

    /**
     * 垂直方向的区间长度
     *
     * @return 区间长度
     */
    private double getVerticalIntervalLength() {
        //数值方向在y轴，类别方向在x轴的坐标轴，垂直区间的长度，应该由x轴的刻度值定
        if (xAxisGlyph.getPosition() == 3 || xAxisGlyph.getPosition() == 1) {
            // Mirror of the horizontal case: position 3 or 1 takes the length from the x axis, and
            // any other position takes it from the y axis.
            return xAxisGlyph.getUnitLen() * xAxisGlyph.getMainUnit();
        }
        return yAxisGlyph.getUnitLen() * yAxisGlyph.getMainUnit();
    }


    /**
     * 标题轴之上的背景网格
     *
     * @param g 画笔
     */
    public void drawBackgroundGrid(Graphics g) {
        //画纵轴的背景网格
        Graphics2D g2d = (Graphics2D) g;

        // Grids are drawn y, then x, then second, so each later grid paints over the earlier ones.
        drawAxisGrid(yAxisGlyph, g2d);
        drawAxisGrid(xAxisGlyph, g2d);
        // 双轴
        drawAxisGrid(secondAxisGlyph, g2d);
    }

    private void drawAxisGrid(AxisGlyph axisGlyph, Graphics2D g2d) {
        if (axisGlyph == null) {
            return;
        }
        Rectangle2D bounds = axisGlyph.getBounds();
        if (bounds == null) {
            return;
        }

        // Each axis draws its grid relative to its own bounds' top-left corner, and the transform
        // is undone afterwards; an axis with null bounds draws no grid.
        g2d.translate(bounds.getX(), bounds.getY());
        axisGlyph.drawAxisGrid(g2d);
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * 重写toJSONObject方法
     *
     * @return 对应的JSONObject
     */
    public JSONObject toJSONObject() throws JSONException {
        // Band colours are added only when set; each present axis adds both its JS type and its
        // JSON object under its own key.
        JSONObject jo = super.toJSONObject();
        jo.put("interactiveAxisTooltip", interactiveAxisTooltip);
        if (horizontalIntervalBackgroundColor != null) {
            jo.put("horizontalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(horizontalIntervalBackgroundColor));
        }
        if (verticalIntervalBackgroundColor != null) {
            jo.put("verticalIntervalBackgroundColor", StableUtils.javaColorToCSSColor(verticalIntervalBackgroundColor));
        }
        if (xAxisGlyph != null) {
            jo.put("xAxisGlyphType",xAxisGlyph.getJSAxisType());
            jo.put("xAxisGlyph", xAxisGlyph.toJSONObject());
        }

        if (yAxisGlyph != null) {
            jo.put("yAxisGlyphType",yAxisGlyph.getJSAxisType());
            jo.put("yAxisGlyph", yAxisGlyph.toJSONObject());
        }

        if (secondAxisGlyph != null) {
            jo.put("secondAxisGlyphType", secondAxisGlyph.getJSAxisType());
            jo.put("secondAxisGlyph", secondAxisGlyph.toJSONObject());
        }

        return jo;
    }

    /**
     * 判断是否相等
     *
     * @param o 比较对象
     * @return 相等则返回真
     */
    public boolean equals(Object o) {
        // Equal only when the superclass check passes and all six fields match: the three axes,
        // the two band colours and the tooltip flag.
        return o instanceof RectanglePlotGlyph && super.equals(o)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).xAxisGlyph, this.xAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).secondAxisGlyph, this.secondAxisGlyph)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).horizontalIntervalBackgroundColor, this.horizontalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).verticalIntervalBackgroundColor, this.verticalIntervalBackgroundColor)
                && ComparatorUtils.equals(((RectanglePlotGlyph) o).yAxisGlyph, this.yAxisGlyph)
                && ((RectanglePlotGlyph) o).interactiveAxisTooltip == this.interactiveAxisTooltip;
    }
}
