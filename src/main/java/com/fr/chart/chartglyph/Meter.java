/*
 * Draws a gauge chart inside caller-given bounds: coloured range bands, major and minor ticks with
 * labels, a pointer and hub at the current value, the value and unit text, and an optional title.
 * Each draw first rebuilds state in the shared MeterStyle: colour ranges, tick size and, for
 * design type 0, an automatic start, end and set of bands. It then lays out the centre, radius and
 * gaps into transient fields, and the drawing methods read those fields in a fixed order. Labels
 * and value text show numbers divided by ten to the style's order, while angles come from the
 * unscaled values. After a draw, getShape returns the dial outline in the caller's coordinates.
 */
package com.fr.chart.chartglyph;

import com.fr.base.DoubleDimension2D;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.stable.CoreConstants;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Arc2D;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.batik.ext.awt.LinearGradientPaint;

// view side
public class Meter extends SpecialGlyph {

    private static final long serialVersionUID = 3950923513149375891L;
    /**
     * Added to half the sweep in valueToAngle, so the middle of the value range always points
     * straight up at 90 degrees.
     */
    private static final double BASIC_ANGLE = 90;
    /**
     * Sweeps that initTransientValue snaps the maximum arrow angle to: up to 180 becomes PIE, up
     * to 270 becomes CHORD, and anything larger becomes CIR.
     */
    private static final int CIR = 360;
    private static final int PIE = 180;
    private static final int CHORD = 270;
    //默认的图表的高度
    private static final int DEFAULT_HEIGHT = 250;
    /**
     * Reference size, used with DEFAULT_HEIGHT: each full hundred pixels by which the drawable
     * area falls short of it removes one pixel from labelGap and from currentGap.
     */
    private static final int DEFALULT_WIDTH = 470;
    //范围之间的间隔
    private static final int INTERVAL = 9;

    //指针半径所占速度表半径之比
    private static final double POINTEREND = 0.8275;
    //表盘和绘制区域间距为8
    private static final double METER_WIDTH_OFF = 8;
    //基准线
    private static final int HUNDRED = 100;
    /**
     * Base of the order factor and the growth factor used in getTickSize.
     */
    private static final int TEN = 10;
    //刻度
    private static final double BASE = 0.09;
    //刻度线长度基数
    private static final double GAPBASE = 0.07;
    //指针的底边和内半径之比
    private static final double POINTER = 0.35;
    //当前值的字体范围
    private static final int MAXCURSIZE = 20;
    /**
     * Tick labels are drawn at one point above this size, which is 9.
     */
    private static final int MINCURSIZE = 8;

    /**
     * Sweeps below this have their outline shortened by OFFANGLE at each end in
     * calculateMeterShape, while the 360-degree circle keeps its full extent.
     */
    private static final double METER_ANOTHER_ANGLE = 190;
    private static final double OFFANGLE = 5;



    //标签和表盘之间的间距
    private int labelGap = 8;
    //当前值和表盘之间的间距
    private int currentGap = 16;
    /**
     * Pointer hub radius. Each draw replaces it with 14% of the dial radius before anything reads
     * it.
     */
    private double innerRadius = 0.14;

    //当前所指向的位置
    private double value;
    private TextGlyph titleGlyph;
    private MeterStyle meterStyle;
    /**
     * Drawing area in the caller's coordinates. draw translates the graphics to its origin, so
     * every layout field below is relative to that origin.
     */
    private Rectangle2D bounds;

    /**
     * Layout results recomputed by initTransientValue on every draw; they are only meaningful
     * after a draw.
     */
    private transient double meterMiddleX;
    private transient double meterMiddleY;
    /**
     * Tick label size supplied through setMaxLabelDim. adjuetRadius dereferences it, so it must be
     * set before draw.
     */
    private Dimension2D maxLabelDim;
    private transient double radius;
    private transient double startAngle;
    private transient double extentAngle;
    private transient int joinType;
    /**
     * Thickest band drawn so far. drawTickLine reads it together with arcWidth, so the bands must
     * be drawn before the ticks.
     */
    private transient double maxOuterSize = 0;
    private transient double arcWidth = 0;

    /**
     * Starts at zero, so the layout subtracts nothing for the title when there is none.
     */
    private transient Dimension2D titleDim = new DoubleDimension2D(0, 0);
    /**
     * Outline arc from calculateMeterShape, relative to bounds; it stays null until the first
     * draw.
     */
    private Arc2D meterShape;

    /**
     * Leaves style, bounds and the label size unset; draw dereferences all three, so they must be
     * set first.
     */
    public Meter() {
    }

    /**
     * The title may be null, but draw requires a non-null meterStyle.
     */
    public Meter(TextGlyph titleGlyph, double value, MeterStyle meterStyle) {
        this.setTitle(titleGlyph);
        this.setValue(value);
        this.meterStyle = meterStyle;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public Rectangle2D getBounds() {
        return this.bounds;
    }

    /**
     * 画速度表
     *
     * @param g
     * @param resolution
     */

    public void draw(Graphics g, int resolution) {

        //resetBeforeDraw clear all range
        this.resetBeforeDraw();
        // Order matters: resetBeforeDraw has already fixed start, end, tick size and intervals,
        // and the layout reads them to build the dial shape.
        this.initTransientValue(resolution);
        Graphics2D g2d = (Graphics2D) g;
        // Everything below is drawn relative to the bounds origin; the matching translate at the
        // end restores the caller's transform.
        g2d.translate(bounds.getX(), bounds.getY());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Bands go before ticks because drawArcForInterval sets arcWidth and maxOuterSize, which
        // drawTickLine uses.
        int len = meterStyle.getIntervalCount();
        for (int i = 0; i < len; i++) {
            drawArcForInterval(g2d, meterStyle.getInterval(i), i);
        }
        drawTicks(g2d, resolution);

        drawDisplay(g2d);

        drawArrow(g2d);

        if (titleGlyph != null) {
            // The title is centred on the dial with its bottom 7 pixels above the dial's top edge.
            // For a centre y of 150, radius 100 and a 20-pixel title, its top is at 150 - 20 - 100
            // - 7 = 23.
            titleGlyph.setBounds(new Rectangle2D.Double(meterMiddleX - titleDim.getWidth() / 2,
                    meterMiddleY - titleDim.getHeight() - radius - 7,
                    titleDim.getWidth(),
                    titleDim.getHeight()));
            this.getTitle().draw(g2d, resolution);
        }

        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    /**
     * Rebuilds style state from the current value in three steps: colour ranges, then a tick size
     * from the existing start and end, then, for design type 0, automatic bands that replace those
     * convertAreaColor2List just built.
     */
    public void resetBeforeDraw() {

        //每次都清除全部的区间
        meterStyle.clearAllInterval();
        //每次都必须计算下MeterInterval的区间与颜色的对应关系
        meterStyle.convertAreaColor2List(value);

        // Computed from the start and end left by the user or by the previous reset, before
        // resetAutoMax may replace them. The automatic range below then spans this tick size times
        // nine times the order factor.
        double tickSize = getTickSize();

        meterStyle.setTickSize(new Formula(Double.toString(tickSize)));

        resetAutoMax();
    }

    /**
     * 当主量大于0的时候的处理
     */
    private void dealWhenPlus() {
        meterStyle.clearAllInterval();

        // Automatic range for non-negative values: it starts at 0 and spans nine tick steps. With
        // tick size 12 and order 0 the end is 108, and the red, yellow and green bands cover 0-36,
        // 36-72 and 72-108.
        double times = getOrder();
        double start = 0;
        double end = start + meterStyle.getTickSizeFormula() * INTERVAL * times;
        meterStyle.setStartValue(new Formula(Double.toString(start)));
        meterStyle.setEndValue(new Formula(Double.toString(end)));

        MeterInterval interOne = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + start), new Formula("" + end / 3));
        interOne.setBackgroundColor(new Color(231, 71, 62));
        meterStyle.addInterval(interOne);

        MeterInterval interTwo = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + end / 3), new Formula("" + 2 * end / 3));
        interTwo.setBackgroundColor(new Color(252, 210, 9));
        meterStyle.addInterval(interTwo);

        MeterInterval interthree = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + 2 * end / 3), new Formula("" + end));
        interthree.setBackgroundColor(new Color(77, 184, 73));
        meterStyle.addInterval(interthree);
    }

    private void dealWhenMinus() {
        meterStyle.clearAllInterval();
        // Mirror of dealWhenPlus for negative values: the range ends at 0 and starts nine steps
        // below. Tick size 12 gives -108 to 0, split into -108 to -72, -72 to -36 and -36 to 0,
        // with red at the most negative end.
        double times = getOrder();
        double start = -meterStyle.getTickSizeFormula() * INTERVAL * times;
        double end = 0;
        meterStyle.setStartValue(new Formula(Double.toString(start)));
        meterStyle.setEndValue(new Formula(Double.toString(end)));

        MeterInterval interOne = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + start), new Formula("" + 2 * start / 3));
        interOne.setBackgroundColor(new Color(231, 71, 62));
        meterStyle.addInterval(interOne);

        MeterInterval interTwo = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + 2 * start / 3), new Formula("" + start / 3));
        interTwo.setBackgroundColor(new Color(252, 210, 9));
        meterStyle.addInterval(interTwo);

        MeterInterval interthree = new MeterInterval(Inter.getLocText("Chart_Meter_Field"), new Formula("" + start / 3), new Formula("" + end));
        interthree.setBackgroundColor(new Color(77, 184, 73));
        meterStyle.addInterval(interthree);

    }


    private void resetAutoMax() {
        // Only design type 0 gets an automatic range and bands; other types keep the user's start,
        // end and intervals. A value of exactly 0 takes the non-negative branch.
        if (meterStyle.getDesignType() == 0) {
            if (value < 0) {
                dealWhenMinus();
            } else {
                dealWhenPlus();
            }
        }
    }

    //仪表盘当前值的尺寸
    private Dimension2D getCurrentValueDim() {
        // Measures the value text at the largest value font, with the value divided by the order
        // factor and rounded to two decimals. Only adjuetRadius uses it, to reserve room below a
        // half-circle dial.
        double value = dealWithDoubleValue(this.value / getOrder());
        String string = "" + new Double(value).toString();
        Font currentValueFont = new Font("SimSun", java.awt.Font.PLAIN, MAXCURSIZE);
        Rectangle2D rectangle2D = currentValueFont.getStringBounds(string, CoreConstants.DEFAULT_FRC);
        return
                new DoubleDimension2D(rectangle2D.getWidth(), rectangle2D.getHeight());
    }


    public Dimension2D getTickLableDim() {

        // Walks the major tick positions in scaled units and keeps the widest label bounds,
        // starting from the bounds of an empty string.
        double times = getOrder();
        double start = meterStyle.getStartValueResult() / times;
        double end = meterStyle.getEndValueFormula() / times;
        double tickSize = meterStyle.getTickSizeFormula();

        Font tfont = new Font("Century Gothic", java.awt.Font.PLAIN, 9);
        Rectangle2D rectmax = tfont.getStringBounds("", CoreConstants.DEFAULT_FRC);
        for (double i = start; i <= end; i += tickSize) {

            String temp = Utils.doubleToString(i).trim();
            Rectangle2D rect = tfont.getStringBounds(temp, CoreConstants.DEFAULT_FRC);
            if (rect.getWidth() > rectmax.getWidth()) {
                rectmax = rect;
            }
        }


        return new DoubleDimension2D(rectmax.getWidth(), rectmax.getHeight());

    }

    /**
     * 处理double数据的长度，这里认为只需要两位小数
     *
     * @param value 处理的值
     * @return 需要的值
     */
    private double dealWithDoubleValue(double value) {
        // Rounds to at most two decimals using DecimalFormat's default half-even rounding. US
        // symbols keep '.' as the separator so parseDouble can read the text back. For example,
        // 3.14159 becomes 3.14, and 12345.678 becomes 12345.68 because the pattern has no
        // grouping.
        return Double.parseDouble(new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.US)).format(value));
    }

    /**
     * 仪表盘的数值级别
     *
     * @return 级别值
     */
    private double getOrder() {
        //刻度尺数量级，10的order次方
        double times = Math.pow(TEN, meterStyle.getOrder());
        // For order 3 this is 1000, so a value of 2500 is shown as 2.5.
        return times;
    }

    /**
     * 获取仪表盘的刻度值
     *
     * @return 刻度值
     */
    private double getTickSize() {

        double tickSize;
        double times;
        times = getOrder();
        // Spans under ten scaled units take the BigDecimal branch; larger spans take the double
        // branch.
        if (((meterStyle.getEndValueFormula()
                    - meterStyle.getStartValueResult()) / times) < TEN) {
            BigDecimal bigTicksize = new BigDecimal(Double.toString(BASE));
            BigDecimal end = new BigDecimal(Double.toString(meterStyle.getEndValueFormula() / times));
            BigDecimal start = new BigDecimal(Double.toString(meterStyle.getStartValueResult() / times));
            BigDecimal temp = end.subtract(start);
            while (temp.doubleValue() > 1) {
                temp = temp.divide(temp, TEN, BigDecimal.ROUND_HALF_EVEN);
                bigTicksize = bigTicksize.multiply(new BigDecimal(Double.toString(TEN)));
            }
            // Adds the starting step until the total reaches the span, then divides by nine. For a
            // span of 5 the step becomes 0.9 and is added up to 5.4, giving a tick size of 0.6.
            BigDecimal step = bigTicksize;
            while (bigTicksize.doubleValue() < end.subtract(start).doubleValue()) {
                bigTicksize = bigTicksize.add(step);
            }
            tickSize = bigTicksize.doubleValue() / INTERVAL;
        } else {
            // Grows 0.09 tenfold each time the span is divided by ten down to 1, then adds that
            // step until it covers the span, and returns a ninth of the total so that nine major
            // steps cover the range. For a span of 100, 0.09 becomes 9 after two divisions, is
            // added up to 108, and gives a tick size of 12.
            tickSize = BASE;
            double end = meterStyle.getEndValueFormula() / times;
            double start = meterStyle.getStartValueResult() / times;
            double temp = end - start;
            while (temp > 1) {
                temp = temp / TEN;
                tickSize = tickSize * TEN;
            }
            double step = tickSize;
            while (tickSize < (end - start)) {
                tickSize = tickSize + step;
            }
            tickSize /= INTERVAL;
        }
        return tickSize;
    }


    /**
     * 重新调整半径
     */
    private void adjuetRadius(double width, double height) {
        int meterAngle = getMeterStyle().getMeterAngle();
        Dimension2D dim = this.maxLabelDim;


        // Full circles lose two rows of label height, one above and one below; other sweeps lose
        // one row.
        int xFlag = meterStyle.getMeterAngle() != CIR ?
                1 : 2;

        // First estimate. A circle fits the smaller side. Sweeps over 180 reach below the centre
        // by the radius times the sine of half the excess (halved in integer arithmetic), so 270
        // degrees gives height / 1.707. Narrower sweeps need the radius above the centre and twice
        // the radius across.
        if (meterAngle == CIR) {//圆形
            radius = Math.min(width, height) / 2;
        } else if (meterAngle >= PIE) {//半圆
            radius = Math.min(height / (1 + Math.sin((meterAngle - PIE) / 2 * Math.PI / PIE)), width / 2);
        } else {//扇形
            radius = Math.min(height, width / 2);
        }
        // When the labels beside the dial would pass half the bounds width, the width shrinks by
        // twice the overflow, once for each side.
        if (dim.getWidth() + radius > bounds.getWidth() / 2) {
            width -= 2 * (dim.getWidth() + radius - bounds.getWidth() / 2);
        }


        double bottom = bounds.getY() + bounds.getHeight();
        double valueHeight = this.getCurrentValueDim().getHeight() + currentGap;
        if (meterAngle == PIE) {
            // meterMiddleY still holds the previous layout's centre here (0 on the first draw),
            // because it is only set at the end of this method.
            if (meterMiddleY + valueHeight > bottom) {
                double diff = bottom - meterMiddleY - valueHeight;
                height -= diff;
            }
        }
        height -= xFlag * dim.getHeight();

        // Same formulas applied again to the reduced width and height.
        if (meterAngle == CIR) {
            radius = Math.min(width, height) / 2;
        } else if (meterAngle >= PIE) {
            radius = Math.min(height / (1 + Math.sin((meterAngle - PIE) / 2 * Math.PI / PIE)), width / 2);
        } else {
            radius = Math.min(height, width / 2);
        }

        // A dial taller than half the remaining height is pushed down below the title; otherwise
        // it is centred vertically in that height.
        if (radius > height / 2) {
            meterMiddleY = radius + titleDim.getHeight();
        } else {
            meterMiddleY = height / 2;
        }

    }


    /**
     * Lays out one draw: title size, sweep snapping, gaps, centre and radius, hub size and value
     * gap, and finally the outline shape. Each step reads the results of the ones before it.
     */
    private void initTransientValue(int resolution) {

        if (this.titleGlyph != null) {
            titleDim = GlyphUtils.calculateTextDimensionWithNoRotation(this.titleGlyph.getText(),
                    this.getMeterStyle().getTitleTextAttr(),
                    resolution);
        }

        // Snaps the style's sweep, so that 200 becomes 270 and 300 becomes 360.
        if (meterStyle.getMaxArrowAngle() <= PIE) {
            meterStyle.setMeterAngle(PIE);
        } else if (meterStyle.getMaxArrowAngle() <= CHORD) {
            meterStyle.setMeterAngle(CHORD);
        } else {
            meterStyle.setMeterAngle(CIR);
        }

        double topGap = 6;
        double bottomGap = 6;
        double width = this.bounds.getWidth() - METER_WIDTH_OFF - topGap;
        double height = this.bounds.getHeight() - METER_WIDTH_OFF - bottomGap - titleDim.getHeight();
        // The int cast applies before the division, so the shortfall is counted in whole hundreds.
        // Width 270 and height 150 give max(200, 100) = 200, nLabelGap 2 and labelGap 6; labelGap
        // never goes below 4.
        int nLabelGap = (int) Math.max(DEFALULT_WIDTH - width, DEFAULT_HEIGHT - height) / HUNDRED;
        labelGap = 8 - nLabelGap;
        labelGap = Math.max(labelGap, 4);

        // currentGap keeps its value between draws, so this subtracts from the previous draw's
        // final gap. Only adjuetRadius reads the result before it is replaced below.
        int nValueGap = (int) ((DEFAULT_HEIGHT - height) / HUNDRED);
        currentGap -= nValueGap;
        currentGap = Math.max(currentGap, 4);

        // Horizontally centred. Full circles are also centred vertically in the whole bounds,
        // overriding what adjuetRadius chose.
        meterMiddleX = this.bounds.getWidth() / 2;
        if (meterStyle.getMeterAngle() == CIR) {
            radius = Math.min(width, height) / 2;
            adjuetRadius(width, height);
            meterMiddleY = this.bounds.getHeight() / 2;
        } else {
            int meterAngle = this.getMeterStyle().getMeterAngle();
            if (meterAngle > PIE) {
                radius = Math.min(height / (1 + Math.sin((meterAngle - PIE) / 2 * Math.PI / PIE)), width / 2);
                adjuetRadius(width, height);
            } else {
                radius = Math.min(height, width / 2);
                adjuetRadius(width, height);
            }

        }

        //指针的圆弧;
        innerRadius = radius * 0.14;


        // Final gap between hub and value text: 7% of the radius, capped at 20, so a radius of 150
        // gives 10.
        this.currentGap = (int) (radius * GAPBASE);
        this.currentGap = Math.min(MAXCURSIZE, this.currentGap);

        this.calculateMeterShape();
    }

    /**
     * Builds the outline that getShape returns from the start and end angles. A 360-degree dial is
     * an open full circle, while 270 and 180 are closed with a chord. The pie case applies only
     * below 180, and initTransientValue never snaps the sweep below 180.
     */
    private void calculateMeterShape() {
        startAngle = valueToAngle(meterStyle.getStartValueResult(), getMeterStyle().getMeterAngle());
        extentAngle = valueToAngle(meterStyle.getEndValueFormula(), getMeterStyle().getMeterAngle()) - startAngle;
        this.joinType = Arc2D.OPEN;
        if (meterStyle.getMeterAngle() >= PIE) {
            this.joinType = Arc2D.CHORD;
            if (meterStyle.getMeterAngle() == CIR) {
                this.joinType = Arc2D.OPEN;
                // valueToAngle yields start 270 and end -90 here, an extent of -360; this replaces
                // it with +360.
                this.extentAngle = HUNDRED * 3.6;
            }
        } else {
            this.joinType = Arc2D.PIE;
        }

        if (meterStyle.getMeterAngle() < METER_ANOTHER_ANGLE) {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius,
                    2 * radius, 2 * radius,
                    startAngle + OFFANGLE, extentAngle - 2 * OFFANGLE, joinType);
        } else {
            meterShape = new Arc2D.Double(meterMiddleX - radius, meterMiddleY - radius,
                    2 * radius, 2 * radius,
                    startAngle, extentAngle, joinType);
        }

    }

    /**
     * 绘制 箭头
     *
     * @param g2d
     */
    private void drawArrow(Graphics g2d) {
        Graphics2D g = (Graphics2D) g2d;
        Paint paint = g.getPaint();
        Stroke saveStroke = g.getStroke();
        g.setPaint(new Color(0x42, 0x6f, 0xb3));
        // Hub radius is 14% of the dial radius: a half disc on 180-degree dials and a full disc
        // otherwise.
        double R = radius * 0.14;
        Arc2D.Double arc;

        if (meterStyle.getMeterAngle() == PIE) {
            arc = new Arc2D.Double(meterMiddleX - R, meterMiddleY - R, R * 2, R * 2, 0, 180, Arc2D.PIE);
        } else {
            arc = new Arc2D.Double(meterMiddleX - R, meterMiddleY - R, R * 2, R * 2, 0, 360, Arc2D.PIE);
        }
        // Pointer and hub are both skipped when the value lies outside the dial range.
        if (getValue() >= meterStyle.getStartValueResult() && getValue() <= meterStyle.getEndValueFormula()) {
            drawArrowAngle(g, arc);
        }

        g.setPaint(paint);
        g.setStroke(saveStroke);
    }

    /**
     * Builds the pointer triangle: the tip sits at 82.75% of the radius along the value's angle,
     * and two base corners sit on the hub circle either side of it. The half-angle is asin(0.35 /
     * 2), about 0.176 radians, which makes the base a chord 0.35 of the hub radius long.
     */
    private GeneralPath getPointerPath() {

        double angle_Radian = Math.asin((POINTER * innerRadius) / (2 * innerRadius));
        double angle;
        // Uses the unsnapped maximum arrow angle, the same one the bands and ticks use.
        angle = valueToAngle(value, meterStyle.getMaxArrowAngle());
        double ln_x = meterMiddleX + innerRadius * Math.cos(Math.PI * (angle / 180.0) - angle_Radian);
        double ln_y = meterMiddleY - innerRadius * Math.sin(Math.PI * (angle / 180.0) - angle_Radian);

        double rn_x = meterMiddleX + innerRadius * Math.cos(Math.PI * (angle / 180.0) + angle_Radian);
        double rn_y = meterMiddleY - innerRadius * Math.sin(Math.PI * (angle / 180.0) + angle_Radian);

        double snow_x = meterMiddleX + POINTEREND * radius * Math.cos(Math.PI * angle / 180.0);
        double snow_y = meterMiddleY - POINTEREND * radius * Math.sin(Math.PI * angle / 180.0);

        // On 180-degree dials, a pointer near either end moves one base corner to the centre and
        // swings the other corner by twice the half-angle. The thresholds evaluate to about 116.7
        // and 31.7 degrees.
        if (meterStyle.getMeterAngle() == PIE) {
            if (180.0 - angle_Radian * BASIC_ANGLE * 4 < angle) {
                ln_x = meterMiddleX + innerRadius * Math.cos(Math.PI * (angle / 180.0) - 2 * angle_Radian);
                ln_y = meterMiddleY - innerRadius * Math.sin(Math.PI * (angle / 180.0) - 2 * angle_Radian);

                rn_x = meterMiddleX;
                rn_y = meterMiddleY;

            }
            if (BASIC_ANGLE * 2 * angle_Radian > angle) {
                ln_x = meterMiddleX;
                ln_y = meterMiddleY;
                rn_x = meterMiddleX + innerRadius * Math.cos(Math.PI * (angle / 180.0) + 2 * angle_Radian);
                rn_y = meterMiddleY - innerRadius * Math.sin(Math.PI * (angle / 180.0) + 2 * angle_Radian);
            }
        }
        GeneralPath path = new GeneralPath();
        path.moveTo((float) snow_x, (float) snow_y);
        path.lineTo((float) ln_x, (float) ln_y);
        path.lineTo((float) rn_x, (float) rn_y);
        path.closePath();
        return path;
    }

    /**
     * Fills the pointer in red, then fills the hub over its base with a gradient across the hub's
     * bounding box. All three stops share one colour, so the hub appears solid.
     */
    private void drawArrowAngle(Graphics2D g, Arc2D arc) {

        GeneralPath path = getPointerPath();
        g.setColor(Color.RED);
        g.fill(path);
        Point2D start = new Point2D.Double(arc.getX(), arc.getY());
        Point2D end = new Point2D.Double(arc.getX() + arc.getWidth(), arc.getY() + arc.getHeight());
        float[] dist = new float[]{0.0f, 0.5f, 1.0f};
        Color[] colors = new Color[]{new Color(0x42, 0x6F, 0xB3),
                new Color(0x42, 0x6f, 0xb3),
                new Color(0x42, 0x6f, 0xb3)};
        LinearGradientPaint p = new LinearGradientPaint(start, end, dist, colors);
        g.setPaint(p);

        g.fill(arc);
    }


    /**
     * 总标签，边框，各个区间的整体轮廓
     */
    public Shape getShape() {

        // Before the first draw there is no outline, so the bounds are returned instead.
        if (this.meterShape == null) {
            return this.bounds;
        }

        // meterShape was built on the translated graphics, so its frame is shifted by the bounds
        // origin into caller coordinates.
        return new Arc2D.Double(
                this.meterShape.getX() + this.bounds.getX(),
                this.meterShape.getY() + this.bounds.getY(),
                this.meterShape.getWidth(),
                this.meterShape.getHeight(),
                this.meterShape.getAngleStart(),
                this.meterShape.getAngleExtent(),
                this.meterShape.getArcType());
    }

    /**
     * 刻度值转化为对应的角度
     *
     * @param value 要转换的刻度值
     * @return 返回的对应的角度
     */
    private double valueToAngle(double value, int angles) {
        // Linear map from value to Java2D degrees, counter-clockwise from 3 o'clock: start maps to
        // half the sweep plus 90, end to 90 minus half the sweep. For a 270 sweep over 0-100, 0
        // gives 225, 50 gives 90 and 100 gives -45. Half the sweep is integer-divided. If end
        // equals start, the division yields NaN or an infinity.
        double valueToStart = value - getMeterStyle().getStartValueResult();
        return angles / 2 + BASIC_ANGLE - (valueToStart) / (getMeterStyle().getEndValueFormula() - getMeterStyle().getStartValueResult()) * angles;
    }


    /**
     * Draws one band as a thick ring segment just inside the label ring. radius is reduced by
     * labelGap meanwhile and restored on both exits. The ring is 23% of the reduced radius thick
     * and is painted as concentric arcs one pixel apart with a 3-pixel stroke.
     */
    private void drawArcForInterval(Graphics2D g2d, MeterInterval interval, int index) {
        radius -= labelGap;
        Paint saveP = g2d.getPaint();
        Stroke saveStroke = g2d.getStroke();
        g2d.setPaint(interval.getBackgroundColor());
        double start = deal4Begin(index, interval);
        double end = deal4End(index, interval);
        // Empty or inverted ranges draw nothing.
        if (start > end) {
            g2d.setPaint(saveP);
            radius += labelGap;
            return;
        }
        // Both are absolute angles. The extent passed below is their difference, which is negative
        // when the band runs clockwise from start to end.
        double angleStart = valueToAngle(start, getMeterStyle().getMaxArrowAngle());
        double angleExtent = valueToAngle(end, getMeterStyle().getMaxArrowAngle());

        int whdis = 3;
        g2d.setStroke(new BasicStroke(whdis));

        double gap = 0;
        arcWidth = radius * 0.23;
        float iLableStartRadius = (float) (radius - gap - arcWidth);
        maxOuterSize = Math.max(maxOuterSize, arcWidth);

        // Radius 100 and labelGap 8 give a reduced radius of 92 and a thickness of 21.16, so 22
        // arcs are drawn from 70.84 to 91.84.
        for (float i = iLableStartRadius; i < radius - gap; i = i + 1) {
            Rectangle2D.Double arcR = new Rectangle2D.Double(meterMiddleX - i, meterMiddleY - i, 2 * i, 2 * i);
            g2d.draw(new Arc2D.Double(arcR, angleStart, angleExtent - angleStart, Arc2D.OPEN));
        }
        g2d.setStroke(saveStroke);
        g2d.setPaint(saveP);
        radius += labelGap;
    }

    /**
     * 当开始的时候的情况
     *
     * @param index    区间的序号
     * @param interval MeterInterval对象
     * @return 返回新的开头值
     */
    private double deal4Begin(int index, MeterInterval interval) {
        double startAngle;
        double intervalCount = meterStyle.getIntervalCount();
        startAngle = meterStyle.getStartValueResult() + extentAngle * index / intervalCount;
        //区间设置了开始值时使用该值
        Number n = ChartBaseUtils.formula2Number(interval.getBeginValue());
        if (n != null) {
            startAngle = n.doubleValue();
        }

        // Clamped so a band never starts before the dial start.
        if (startAngle < meterStyle.getStartValueResult()) {
            startAngle = meterStyle.getStartValueResult();
        }
        return startAngle;
    }

    /**
     * 当结束的时候
     *
     * @param index    区间的序号
     * @param interval MeterInterval对象
     * @return 返回新的结束值
     */
    private double deal4End(int index, MeterInterval interval) {
        double endAngle;
        double intervalCount = meterStyle.getIntervalCount();
        endAngle = meterStyle.getStartValueResult() + extentAngle * (index + 1) / intervalCount;
        //区间设置了结束值时使用该值
        Number n = ChartBaseUtils.formula2Number(interval.getEndValue());
        if (n != null) {
            endAngle = n.doubleValue();
        }
        // Clamped so a band never ends past the dial end.
        if (endAngle > meterStyle.getEndValueFormula()) {
            endAngle = meterStyle.getEndValueFormula();
        }
        return endAngle;
    }


    /**
     * 绘制刻度
     *
     * @param g2d
     */
    private void drawTicks(Graphics2D g2d, int resolution) {

        //刻度长度
        double tickSize = meterStyle.getTickSizeFormula();
        double times = getOrder();
        // A zero, negative or NaN tick size draws nothing; the negated comparison also catches
        // NaN.
        if (!(tickSize > 0)) {
            return;
        }

        // Loop bounds are in scaled units, and each position is multiplied back by the order
        // factor to get its angle.
        double start = meterStyle.getStartValueResult() / times;
        double end = meterStyle.getEndValueFormula() / times;
        if (start > end) {
            return;
        }

        Paint foreground = g2d.getPaint();
        g2d.setPaint(Color.BLACK);
        GeneralPath recs = new GeneralPath();
        // Labels use a BigDecimal counter that starts one step below start, so each label is
        // exactly start plus a whole number of steps. With start 0 and step 0.1, i reaches
        // 0.30000000000000004 on the third step while the label reads 0.3.
        BigDecimal temp = new BigDecimal(Double.toString(start));
        BigDecimal size = new BigDecimal(Double.toString(tickSize));
        temp = temp.subtract(size);
        for (double i = start; i <= end; i += tickSize) {
            temp = temp.add(new BigDecimal(Double.toString(tickSize)));
            //大标记刻度，开头与结尾单独标记
            if (i == start || i == end) {
                drawTickLine(g2d, i * times, true, true);
            } else {
                drawTickLine(g2d, i * times, false, true);
            }
            // On a full circle the end label would land on the start label, so it is left out.
            if (!(meterStyle.getMaxArrowAngle() == CIR
                    && i == end)) {
                drawTickLabel(g2d, temp.doubleValue(), recs);
            }
        }

        // Minor ticks fall every fifth of a major step.
        for (double i = start; i <= end; i += tickSize / 5) {
            //小标记刻度，跳过与大标记刻度重合的位置
            if ((i - start) % tickSize != 0) {
                drawTickLine(g2d, i * times, false, false);
            }
        }
        g2d.setPaint(foreground);
    }

    /**
     * 画刻度
     *
     * @param g2d
     * @param value      刻度值
     * @param isEndpoint 是否是开头结尾的刻度
     * @param isBigTick  是否是大标记刻度
     */
    private void drawTickLine(Graphics2D g2d, double value, boolean isEndpoint, boolean isBigTick) {
        Paint foreground = g2d.getPaint();
        Stroke saveStroke = g2d.getStroke();
        double angle = valueToAngle(value, getMeterStyle().getMaxArrowAngle());

        double gap = METER_WIDTH_OFF;
        //小标记刻度的外端缩进区域宽度的一半
        double maxSizeHeight = maxOuterSize;

        // Major ticks run from the band's inner edge minus labelGap out to radius minus 8; minor
        // ticks stop half a band thickness shorter. With radius 100, maxOuterSize and arcWidth
        // 21.16 and labelGap 8, a major tick spans 70.84 to 92 and a minor tick 70.84 to 81.42.
        double yOpGap = maxSizeHeight;
        if (!isBigTick && !isEndpoint) {
            yOpGap = maxSizeHeight - arcWidth / 2;
        }

        double cosOuter = meterMiddleX + (radius - gap - maxSizeHeight + yOpGap) * Math.cos(Math.PI * (angle / 180.0));
        double sinOuter = meterMiddleY - (radius - gap - maxSizeHeight + yOpGap) * Math.sin(Math.PI * (angle / 180.0));
        double cosIn = meterMiddleX + (radius - arcWidth - labelGap) * Math.cos(Math.PI * (angle / 180.0));
        double sinIn = meterMiddleY - (radius - arcWidth - labelGap) * Math.sin(Math.PI * (angle / 180.0));

        // Thicker line for dials over 100 pixels in radius.
        g2d.setStroke(new BasicStroke(radius > HUNDRED ? 1.2f : 0.8f));

        // Ticks are drawn in white across the coloured bands.
        g2d.setColor(Color.white);
        g2d.draw(new Line2D.Double(cosIn, sinIn,
                cosOuter, sinOuter));


        g2d.setStroke(saveStroke);
        g2d.setPaint(foreground);
    }

    /**
     * 画刻度值
     *
     * @param g2d
     */
    private void drawTickLabel(Graphics2D g2d, double i,
                               GeneralPath path) {

        Font s = g2d.getFont();
        Color sc = g2d.getColor();
        if (meterStyle.isTickLabelsVisible()) {
            double angle;
            // i is in scaled units, so it is multiplied back for the angle. The text shows the
            // scaled number, passed through the style's unit format when one is set.
            angle = valueToAngle(i * getOrder(), getMeterStyle().getMaxArrowAngle());

            String text;
            if (meterStyle.getUnitFormat() != null) {
                text = meterStyle.getUnitFormat().format(Double.valueOf(Utils.doubleToString(i))).toString();
            } else {
                text = Utils.doubleToString(i);
            }
            g2d.setPaint(new Color(0x33, 0x33, 0x33));

            Font font;
            float fontSize = MINCURSIZE + 1;
            // Anti-aliasing is switched off for label text.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            font = FRFont.getInstance("Century Gothic", 0, fontSize);
            g2d.setFont(font);

            Rectangle2D strRect = getTextBounds(text, g2d, g2d.getFontMetrics());

            //刻度值的位置与刻度线的开始位置相同
            double x = meterMiddleX + radius * Math.cos(Math.PI * (angle / 180.0));
            double y = meterMiddleY - radius * Math.sin(Math.PI * (angle / 180.0));
            // Labels on the left half are shifted left by their width, so they extend away from
            // the dial instead of across it.
            if (radius * Math.cos(Math.PI * (angle / 180.0)) < 0) {
                x -= strRect.getWidth();
            }

            Rectangle2D.Double rr = new Rectangle2D.Double(
                    x,
                    y,
                    strRect.getWidth(),
                    strRect.getHeight());
            // Skips any label whose box meets a label already drawn in this pass; otherwise the
            // box is added to the shared path.
            if (path.intersects(rr)) {
                return;
            }
            path.append(rr, false);

            g2d.drawString(text, (float) x, (float) y);

            if (fontSize <= MINCURSIZE - 1) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }

        }
        g2d.setFont(s);
        g2d.setColor(sc);
    }


    /**
     * 这个类主要是为了绘制仪表盘的第一行显示的区域
     *
     * @param g2d Graphics
     */
    private void drawDisplay(Graphics2D g2d) {

        // Sweeps up to 180 put the value text currentGap below the centre at size 20. Wider sweeps
        // compare the chord across the dial's opening with the text width. If the text fits, it
        // goes below the hub, moved down toward the opening when there is room. Otherwise
        // getCurrentValueFont picks a size for the box between hub and opening.
        Font s = g2d.getFont();

        //当前值绘制的纵坐标
        double newAngleExtend;
        //这个字体的大小是根据当前值的数据长短，然后与区域的size的大小对比得到的。先找到最合适的字体，然后在其处理。字体需要根据区域大小获取

        double yGap;
        double xGap;
        double height = 0;

        String s1 = "No value" + "";
        // Value divided by the order factor and rounded to two decimals.
        String s2 = "" + dealWithDoubleValue(getValue() / getOrder()) + "";
        Font fDataString;
        float fSize = MAXCURSIZE;

        fDataString = FRFont.getInstance("Century Gothic", 0, fSize);
        g2d.setFont(fDataString);
        Rectangle2D rectangle2D = fDataString.getStringBounds(s2, CoreConstants.DEFAULT_FRC);
        Dimension2D curSize = new DoubleDimension2D(rectangle2D.getWidth(), rectangle2D.getHeight());

        g2d.setStroke(new BasicStroke(1f));

        height = fSize;
        double width = curSize.getWidth();
        xGap = meterMiddleX - curSize.getWidth() / 2;


        //如果是180以下的图形，就直接在下面绘制就行，注意不要超过最下边界
        //如果是180以上的图形，就在中心顺着指针往下绘制，最大尺寸不超长过180的尺寸
        double arc = meterStyle.getMaxArrowAngle();
        if (meterStyle.getMaxArrowAngle() > PIE) {
            // Chord across the opening at the inner band radius. For 270 degrees and an inner
            // radius of 100, 2 x 100 x sin(135 degrees) is about 141.
            double cHeight = 2 * (radius - arcWidth - labelGap) * Math.sin(Math.PI * (arc / CIR));
            if (cHeight > width) {
                yGap = -1 * width / 2 * Math.cos(Math.PI * (arc / CIR))
                        / (Math.sin(Math.PI * (arc / CIR)));

                yGap = yGap > innerRadius ? yGap : innerRadius;
                double x = meterMiddleX - width / 2;
                double y = meterMiddleY + (innerRadius + currentGap);
                double yLen = -1 * radius * Math.cos(Math.PI * (arc / CIR));
                if (yLen - yGap > height) {
                    y = meterMiddleY + (-1 * radius * Math.cos(Math.PI * (arc / CIR)) - height);
                }
                newAngleExtend = y;
                xGap = x;
            } else {

                double y = meterMiddleY + (innerRadius + currentGap);
                double x0 = innerRadius + currentGap;
                double y0 = radius - arcWidth - labelGap;
                // w is the chord of the inner circle at distance x0 below the centre; h is the
                // vertical room from there down to the opening.
                double w = 2 * Math.sqrt(y0 * y0 - x0 * x0);

                double h = -1 * y0 * Math.cos(Math.PI * (arc / CIR)) - innerRadius - currentGap;

                fDataString = getCurrentValueFont(new DoubleDimension2D(w, h), s2);
                Rectangle2D currRect = fDataString.getStringBounds(s2, CoreConstants.DEFAULT_FRC);
                curSize.setSize(currRect.getWidth(), currRect.getHeight());
                width = curSize.getWidth();
                fSize = fDataString.getSize();
                newAngleExtend = y;
                xGap = meterMiddleX - curSize.getWidth() / 2;
                g2d.setFont(fDataString);
            }
        } else {
            newAngleExtend = meterMiddleY + currentGap;
        }
        drawContentInDisPlayer(g2d, s2, new Rectangle2D.Double(xGap, newAngleExtend, width, height), fSize);

        //绘制结束，将字体赋回原值
        g2d.setFont(s);

    }

    /**
     * Grows a Century Gothic font from 8 points while the string's bounds fit inside both sides of
     * the box, stopping at 20. The result is the first size that no longer fits, or 20, or 8 if
     * even 8 does not fit.
     */
    private FRFont getCurrentValueFont(Dimension2D size, String s) {
        FRFont strFont;
        int nSize = 8;
        strFont = FRFont.getInstance("Century Gothic", 0, nSize);
        Rectangle2D rect = strFont.getStringBounds(s, CoreConstants.DEFAULT_FRC);
        Dimension2D newDi = new DoubleDimension2D(rect.getWidth(), rect.getHeight());
        while (newDi.getWidth() < size.getWidth() && newDi.getHeight() < size.getHeight()) {
            nSize++;
            strFont = FRFont.getInstance("Century Gothic", 0, nSize);
            rect = strFont.getStringBounds(s, CoreConstants.DEFAULT_FRC);
            newDi.setSize(rect.getWidth(), rect.getHeight());
            if (strFont.getSize() == MAXCURSIZE) {
                return strFont;
            }
        }
        return strFont;
    }

    /**
     * 在显示区域中绘制内容字体
     *
     * @param g2d        Graphics
     * @param dataString 内容字符串
     * @param rect       显示区域
     * @param fontSize   Font的大小
     */
    private void drawContentInDisPlayer(Graphics2D g2d, String dataString, Rectangle2D rect, float fontSize) {
        //刻度尺的位置
        //绘制刻度尺的单位

        int sx = (int) rect.getX();

        g2d.setColor(new Color(0x19, 0x4f, 0x97));
        // The value's baseline sits one font size below the box top.
        g2d.drawString(dataString, sx, (int) (rect.getY() + fontSize));

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setColor(new Color(0x19, 0x4f, 0x97));
        Font f = new Font("Microsoft Yahei", Font.BOLD, 12);
        g2d.setFont(f);
        String units = meterStyle.getUnits();
        Rectangle2D rectangle2D = f.getStringBounds(units, CoreConstants.DEFAULT_FRC);
        Dimension2D sizeUnits = new DoubleDimension2D(rectangle2D.getWidth(), rectangle2D.getHeight());
        // Units are centred horizontally and drawn above the centre at 23% of the radius.
        g2d.drawString(units,
                (float) (meterMiddleX - sizeUnits.getWidth() / 2),
                (float) (meterMiddleY - 0.23 * radius));
        // Anti-aliasing is turned back on for the drawing that follows.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Keeps the metrics' x, y and width, but replaces the height with the font's line height for
     * this text.
     */
    private Rectangle2D getTextBounds(String text, Graphics2D g2d, FontMetrics fontMetrics) {
        Rectangle2D newRec = fontMetrics.getStringBounds(text, g2d);
        FontRenderContext frc = g2d.getFontRenderContext();
        LineMetrics lm = fontMetrics.getFont().getLineMetrics(text, frc);
        newRec.setRect(newRec.getX(), newRec.getY(), newRec.getWidth(), lm.getHeight());
        return newRec;
    }

    /**
     * Every draw mutates the style, so a style shared between meters changes for all of them.
     */
    public void setMeterStyle(MeterStyle meterStyle) {
        this.meterStyle = meterStyle;
    }

    public MeterStyle getMeterStyle() {
        return meterStyle;
    }


    /**
     * The next draw rebuilds the automatic range from this value when the design type is 0.
     */
    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setTitle(TextGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    /**
     * Must be called before draw, because adjuetRadius reads its width and height.
     */
    public void setMaxLabelDim(Dimension2D maxLabelDim) {
        this.maxLabelDim = maxLabelDim;
    }

    public TextGlyph getTitle() {
        return titleGlyph;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when bounds, value, style and title all match under ComparatorUtils. The value is
        // compared with ==, so two NaN values never match and 0.0 matches -0.0.
        return o instanceof Meter
                && ComparatorUtils.equals(((Meter) o).getBounds(), this.getBounds())
                && ((Meter) o).getValue() == this.getValue()
                && ComparatorUtils.equals(((Meter) o).getMeterStyle(), this.getMeterStyle())
                && ComparatorUtils.equals(((Meter) o).getTitle(), this.getTitle());
    }

    /**
     * 克隆对象
     *
     * @return 克隆得到的对象
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Style, bounds and title are replaced with their own clones, so a draw on the copy, which
        // rewrites style state, works on the copy's own style object.
        Meter meter = (Meter) super.clone();
        if (this.meterStyle != null) {
            meter.setMeterStyle((MeterStyle) this.meterStyle.clone());
        }
        if (this.bounds != null) {
            meter.setBounds((Rectangle2D) this.bounds.clone());
        }
        if (this.titleGlyph != null) {
            meter.setTitle((TextGlyph) this.titleGlyph.clone());
        }
        return meter;
    }

}
