/*
 * Builds a date category axis whose values are dates converted to whole counts of the main date
 * type, where nextDate shows the codes 1 day, 2 month, 3 year, 4 hour, 5 minute and 6 second.
 * initMinMaxValue fixes the minimum, the maximum and the units, and calculateAxisLengthUnit turns
 * that span into pixels per unit. getPoint2D then maps values to screen points. The grid, tick and
 * label painters walk one Date from minValue to maxValue with nextDate, which changes the Date it
 * is given.
 */
package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间轴类
 */
public class DateAxisGlyph extends CategoryAxisGlyph {
    private static final long serialVersionUID = -317755190103222589L;
    private static final double MAXMOREVALUE = 10D;
    private static final double FIVE = 5D;
    private static final double MONTHDAY = 30D;  // 月的天数30
    private static final double YEARDAY = 365D; // 年的天数365
    private static final double LABEL_WIDTH = 8D;

	/**
	 * The order is required: the min and preliminary max are set first, then calculate4Unit sets
	 * the main unit, and makeSureMaxValueFinally needs that unit to round the max.
	 */
	public void initMinMaxValue(double data_minValue, double data_maxValue) {
        makeSureMinValue(data_minValue);

        makeSureMaxValuePreliminary(data_maxValue);

        double minValue = getMinValue();
        double maxValue = getMaxValue();
        calculate4Unit(minValue, maxValue);

        makeSureMaxValueFinally(minValue, maxValue);

    }
	
	/**
	 * Returns 0 when labels sit between ticks and -1 when they sit on ticks, so the length
	 * calculation and the axis line span one unit less in the second case.
	 */
	protected int tickNumberChangeUponLabelLocation() {
		if(this.isDrawBetweenTick()){
			return 0;
		}
		return -1;
	}

    private double getRealMinValue() {
        return getMinValue();
    }

    private double getRealMaxValue() {
        return getMaxValue() + 1;
    }

    /**
     * Counts units as max + 1 - min plus the label offset, and falls back to 1 pixel when that
     * count is not positive; e.g. min 0, max 20, labels on ticks gives 20 units, so a 400 pixel
     * axis has unitLength 20.
     */
    protected void calculateAxisLengthUnit() {
        double unit = (getRealMaxValue() - getRealMinValue() + tickNumberChangeUponLabelLocation());
        unitLength = (unit <= 0) ? 1
                : axisLength / Math.max(1, unit);
    }

    /**
     * 确定最小值
     * @param tmpMinValue double
     */
    private void makeSureMinValue(double tmpMinValue) {

        // A custom minimum is re-read from its stored value, otherwise the data minimum is used;
        // both go through long2Date with type 6, then date2Int in the main type.
        if (isCustomMinValue()) {
            this.setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMinValue(), 6), getMainType()));
        } else {
            this.setMinValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) tmpMinValue, 6), getMainType()));
        }
    }

    /**
     * 确定最大值第一阶段
     * @param tmpMaxValue double
     */
    private void makeSureMaxValuePreliminary(double tmpMaxValue) {

        if (isCustomMaxValue()) {
            this.setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) getMaxValue(), 6), getMainType()));
        } else {
            this.setMaxValue(ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) tmpMaxValue, 6), getMainType()));
        }
    }

    /**
     * 确定单位
     * @param data_minValue 最小值
     * @param data_maxValue 最大值
     */
    private void calculate4Unit(double data_minValue, double data_maxValue) {
        if (data_maxValue <= data_minValue) {
            double tmpDouble = data_minValue + MAXMOREVALUE;
        }
        // Unless set by the user, the main unit defaults to 5, and the second unit is the main
        // unit cut to an int and divided by 5, so the default gives 1.
        if (!this.isCustomMainUnit()) {
            setMainUnit(new BigDecimal("5"));
        }
        if (!this.isCustomSecUnit()) {
            int mainUnit = (int) this.getMainUnit();
            this.setSecUnit(mainUnit / FIVE);
        }

    }

    /**
     * 确定最大值第二阶段
     * @param data_maxValue double
     * @param data_minValue double
     */
    private void makeSureMaxValueFinally(double data_minValue, double data_maxValue) {
        // Pushes the max up so the span is a whole number of main units, then one more unit is
        // added when the max is not custom; e.g. min 0, max 12, unit 5 gives 15, then 20.
        if ((data_maxValue - data_minValue) % getMainUnit() != 0) {
            data_maxValue = data_maxValue + getMainUnit() - (data_maxValue - data_minValue) % getMainUnit();
        }
        if (!this.isCustomMaxValue()) {
            this.setMaxValue(data_maxValue + getMainUnit());
        }
        // Keeps the axis from being empty or inverted by forcing max to min + 10 when the rounding
        // left max not above min.
        if (this.getMinValue() >= this.getMaxValue()) {
            this.setMaxValue(this.getMinValue() + MAXMOREVALUE);
        }
    }

    /**
     * Gives the length of the main type in days: 30 for month (2), 365 for year (3), and 1 for any
     * other type.
     */
    protected double getDateTypeNumber() {
        double tmpDateTypeNumber = 1;
        if (this.getMainType() == 2) {
            tmpDateTypeNumber = MONTHDAY; // 一个月30天
        } else if (this.getMainType() == 3) {
            tmpDateTypeNumber = YEARDAY; // 一年365天
        }
        return tmpDateTypeNumber;
    }

    /**
     * Reads the category label at the index as a date and converts it to the main-type count used
     * as a value on this axis.
     */
    public int getTickIndex4Value(int index) {
        return (int) ChartBaseUtils.date2Int(DateUtils.object2Date(categoryLabelList.get(index), true), getMainType());
    }

    /**
     * Steps through the dates every main unit times the label count and measures each formatted
     * label, keeping the widest, with 8 as the floor. The first label measured sets startLabelDim
     * and the last one sets endLabelDim. It returns 0 when labels are hidden.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int axisType) {

        if (!isShowAxisLabel) {
            return 0;
        }

        double maxLabelWidth = LABEL_WIDTH;

        Date cur = ChartBaseUtils.long2Date((long) minValue, getMainType());
        Date end = ChartBaseUtils.long2Date((long) maxValue, getMainType());

        int n = 0;
        int labelNumber = getTickNumber4CalDim();

        if(getLabelNumber() > 0) {
        	labelNumber = getLabelNumber();
        }        
        
        while (isBeyondDateRange(cur, end, (int)getMainUnit() * labelNumber)) {
            String formatStr = "";
            if (format != null) {
                formatStr = this.format.format(cur);

            } else {
                // Without a format, labels are measured as year-month-day text, the same pattern
                // drawTicks uses.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                formatStr = simpleDateFormat.format(cur);
            }
            Dimension2D labelDim = getAxisLabelDim(formatStr, axisType);
            if (n == 0) {
            	startLabelDim = labelDim;
            	n++;
            } else {
            	endLabelDim = labelDim;
            }
            double labelWidth = getAxisLabelWidth(formatStr, axisType);
            maxLabelWidth = (labelWidth < maxLabelWidth ? maxLabelWidth : labelWidth);
            cur = nextDate(cur, getMainType(), (int)getMainUnit() * labelNumber);
        }
        return maxLabelWidth;
    }

    /**
     * Measures from the cross value, the minimum; horizontal positions grow rightward from the
     * origin, while positions 2 and 4 grow upward, so y is reduced.
     */
    public Point2D getPoint2D(double value) {
        double delta = value - getCrossValue();

        // 位置2和4为纵向坐标轴，其余为横向
        if (getPosition() != 2 && getPosition() != 4) {
            return new Point2D.Double(originPoint.getX() + (unitLength * delta),
                    originPoint.getY());
        } else {
            return new Point2D.Double(originPoint.getX(),
                    originPoint.getY() - (unitLength * delta));
        }
    }


    public void drawAxisGrid(Graphics g) {
        if (this.needDrawMainAxisGrid()) {
            drawGridLine(g, this.getMainGridStyle(), this.getMainGridColor(), (int) this.getMainUnit(), this.getMainType());
        }
    }

    /**
     * 是否应该绘制网格
     * @return If need draw grid line return true, otherwise return false.
     */
    private boolean needDrawMainAxisGrid() {
        return this.getMainGridStyle() != 0 && this.getMainUnit() > 0 && this.getMainGridColor() != null;
    }

    /**
     * Saves the stroke and paint, draws the grid lines for each date from min to max stepping main
     * unit times the tick sampling count, then restores both.
     */
    private void drawGridLine(Graphics g, int style, Color color, int tmpMainUnit, int tmpDateType) {
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(color);
        g2d.setStroke(GraphHelper.getStroke(style));

        Date cur = ChartBaseUtils.long2Date((long) minValue, getMainType());
        Date end = ChartBaseUtils.long2Date((long) maxValue, getMainType());

        int tickNumber4CalDim = getTickSamplingTime();

        DateUtils.object2Date(new Double(this.getMinValue()), false);

        while (isBeyondDateRange(cur, end, tmpMainUnit * tickNumber4CalDim)) {
            Line2D lineArray[] = getGridLine(ChartBaseUtils.date2Int(cur, getMainType()));
            for (int i = 0; i < lineArray.length; i++) {
                g2d.draw(lineArray[i]);
            }
            cur = nextDate(cur, tmpDateType, tmpMainUnit * tickNumber4CalDim);
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(old);
    }

    /**
     * The axis line runs from the minimum to one past the maximum plus the label offset, matching
     * the unit count used by calculateAxisLengthUnit.
     */
    protected void drawAxisLine(Graphics g, int axisType) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        int axisLineStyle = getLineStyle();
        if (getLineColor() != null && axisLineStyle != 0) {
            g2d.setPaint(getLineColor());
            g2d.setStroke(GraphHelper.getStroke(axisLineStyle));

            if (getMinValue() == getMaxValue()) {
                return;
            }

            g2d.draw(new Line2D.Double(getPoint2D(getRealMinValue()),
                    getPoint2D(getRealMaxValue() + tickNumberChangeUponLabelLocation())));

            drawArrow(g2d, getPoint2D(getMinValue()), getPoint2D(getMaxValue()));
        }
        drawTicks(g, axisType);
        g2d.setStroke(oldStroke);
        g2d.setPaint(old);
    }

    /**
     * 画刻度和刻度文字
     * @param g Graphics
     * @param axisType int
     */
    protected void drawTicks(Graphics g, int axisType) {
    	// Axes shorter than 15 pixels get no ticks or labels.
    	if (axisLength < 15.0) {
    		return;
    	}

        BasicStroke stroke = new BasicStroke(
                1.0f,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_MITER);

        // 先画刻度线
        Date cur = ChartBaseUtils.long2Date((long) minValue, getMainType());
        Date end = ChartBaseUtils.long2Date((long) maxValue, getMainType());
        Format format = this.getFormat() == null ? new SimpleDateFormat("yyyy-MM-dd") : this.getFormat();

        int labelNumber =getTickSamplingTime();
        
        if(getLabelNumber() > 0) {
        	labelNumber = getLabelNumber();
        } 
        
        // Labels are shifted half a unit when they sit between ticks.
        double labelTickOffset = (this.isDrawBetweenTick()) ? 0.5D : 0D;

        // The loop test checks only that the main unit is positive, but each step advances by main
        // unit times the label count.
        while (isBeyondDateRange(cur, end, (int) getMainUnit())) {
            drawTickLine(g, getTickLine(ChartBaseUtils.date2Int(cur, getMainType()), 5, getTickMarkType()), stroke);
            cur = nextDate(cur, getMainType(), (int) getMainUnit() * labelNumber);
        }
        
        // The date is reset because the tick loop above moved it to past the maximum.
        cur = ChartBaseUtils.long2Date((long) minValue, getMainType());
        GeneralPath generalPath = new GeneralPath();

        // 再画互不重叠的刻度文字
        while (isBeyondDateRange(cur, end, (int) getMainUnit())) {
            double tickValue = ChartBaseUtils.date2Int(cur, getMainType());
            String formatString = format.format(cur);
            Rectangle2D labelBound = getLabelBounds(tickValue, labelTickOffset, formatString, axisType);
            // The path collects the bounds of every label already drawn, so a label that would
            // overlap any of them is skipped.
            if (!generalPath.intersects(labelBound)) {
                drawLabel(g, tickValue, labelTickOffset, formatString, axisType);
                generalPath.append(labelBound, false);
            }

            cur = nextDate(cur, getMainType(), (int) getMainUnit() * labelNumber);
        }
    }

    /**
     * Places the tick by its distance from the minimum, counted in the given type, times the
     * length of one second unit, instead of going through getPoint2D.
     */
    protected Line2D getTickLine(double tickValue, int tickLen, int tickMarkPos, int type) {

        double delta = tickValue - ChartBaseUtils.date2Int(ChartBaseUtils.long2Date((long) minValue, getMainType()), type);
        double secUnitLength = getSecondUnitLength();

        Point2D middlePoint;
        if (getPosition() != 2 && getPosition() != 4) {
            middlePoint = new Point2D.Double(originPoint.getX() + (secUnitLength * delta),
                    originPoint.getY());
        } else {
            middlePoint = new Point2D.Double(originPoint.getX(),
                    originPoint.getY() - (secUnitLength * delta));
        }

        return getTickLineByCenterPoint(middlePoint, tickLen, tickMarkPos);
    }

    /**
     * 得到时间实际的像素值
     * @return double 像素值
     */
    private double getSecondUnitLength() {
        // Scales unitLength by the minimum divided by the minimum's count in the second type,
        // giving the pixel length of one second-type step.
        Date start = ChartBaseUtils.long2Date((long) minValue, getMainType());
        return unitLength * getMinValue() / ChartBaseUtils.date2Int(start, getSecondType());
    }


    /**
     * 是否超出日期范围
     * @param begin 要跟end比较的日期
     * @param end   比较的最终日期
     * @param unit  单位
     * @return boolean 超出日期范围返回false，否则返回true.
     */
    private boolean isBeyondDateRange(Date begin, Date end, int unit) {
        // Returns true while begin is not after end and the step is positive, so the loops above
        // keep going on true and end once the date passes end.
        return begin.getTime() <= end.getTime() && unit > 0;
    }


    /**
     * 求得下一个日期(不支持Week,Quarter等Type)
     * @param cur  当前日期
     * @param type 日期类型(年月日等)
     * @param unit 单位数
     * @return 下一个日期
     */
    public Date nextDate(Date cur, int type, int unit) {
        if (type == 6) {
            cur.setSeconds(cur.getSeconds() + unit);
        } else if (type == 5) {
            cur.setMinutes(cur.getMinutes() + unit);
        } else if (type == 4) {
            cur.setHours(cur.getHours() + unit);
        } else if (type == 2) {
            cur.setMonth(cur.getMonth() + unit);
        } else if (type == 3) {
            cur.setYear(cur.getYear() + unit);
        } else if (type == 1) {
            cur.setDate(cur.getDate() + unit);
        }
        return cur;
    }

    public double getCrossValue() {
        return getRealMinValue();
    }

    public double getArrowValue() {
        return getRealMaxValue();
    }

    /**
     * Adds the main and second date types to the JSON that the parent class builds.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("mainType", getMainType());
        jo.put("secondType", getSecondType());
        return jo;
    }


    /**
     * 获取坐标轴的类型
     * @return 坐标轴类型
     */
    public String getJSAxisType() {
        return "DateAxisGlyph";
    }
}
