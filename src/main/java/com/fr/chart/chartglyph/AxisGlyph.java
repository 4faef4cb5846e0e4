package com.fr.chart.chartglyph;

import com.fr.base.GraphHelper;
import com.fr.chart.base.GlyphUtils;
import com.fr.chart.base.TextAttr;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis as drawn: where it lies (position 1 top, 2 left, 3 bottom, 4 right), its value range
 * and units, and how values map to points. Points are relative to the plot area's top left
 * corner; the axis bounds are the plot area in those coordinates, the origin is the point of the
 * axis' start value.
 */
public abstract class AxisGlyph extends GeneralGlyph {
    private static final long serialVersionUID = 1L;

    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    protected static final int TICK_LENGTH = 5;
    protected static final double LABEL_GAP = 4;
    private static final double ARROW = 0;

    protected double minValue = 0;
    protected double maxValue = 10;
    protected double axisLength = 0;
    protected double unitLength = 1;
    protected Point2D originPoint = new Point2D.Double();
    protected List categoryLabelList = new ArrayList();
    protected boolean isShowAxisLabel = true;
    protected Format format;
    protected Dimension2D startLabelDim;
    protected Dimension2D endLabelDim;

    private Rectangle2D bounds = new Rectangle2D.Double();
    private Rectangle2D plotZeroBounds = new Rectangle2D.Double();
    private int position = BOTTOM;
    private String axisType = "";
    private TextAttr textAttr = new TextAttr();
    private boolean isPercentage = false;
    private double mainUnit = 1;
    private double secUnit = 0.2;
    private boolean customMinValue = false;
    private boolean customMaxValue = false;
    private boolean customMainUnit = false;
    private boolean customSecUnit = false;
    private int mainType = 1;
    private int secondType = 1;
    private boolean drawBetweenTick = true;
    private int mainGridStyle = 0;
    private Color mainGridColor = new Color(192, 192, 192);
    private int lineStyle = 1;
    private Color lineColor = Color.gray;
    private int tickMarkType = 2;
    private boolean axisReversed = false;
    private boolean log = false;
    private double logBase = 10;
    private int labelNumber = 0;
    private String showUnit;
    private boolean showAllAttr = true;

    // ---- layout ----

    public void setBounds(Rectangle2D bounds) {
        // A copy is kept, so later changes to the caller's rectangle do not move the axis.
        this.bounds = (Rectangle2D) bounds.clone();
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setPlotZeroBounds(Rectangle2D plotZeroBounds) {
        this.plotZeroBounds = (Rectangle2D) plotZeroBounds.clone();
    }

    public Rectangle2D getPlotZeroBounds() {
        return plotZeroBounds;
    }

    public boolean isHorizontalAxis() {
        return position == TOP || position == BOTTOM;
    }

    /**
     * Takes from the plot bounds the room the labels (and ticks) need on this axis' side.
     *
     * @param num the labels are sampled so they need at most 1/num of the axis length each
     */
    public void dealPlotBoundsWithAxisLabel(Rectangle2D plotBounds, int num) {
        // A hidden axis takes no room from the plot.
        if (!showAllAttr) {
            return;
        }
        // The room taken is tick plus gap plus the label size: with labels 12 high, a bottom axis
        // takes 5 + 4 + 12 = 21 pixels.
        double room = TICK_LENGTH + LABEL_GAP;
        if (isShowAxisLabel) {
            // Horizontal axes need the tallest label, vertical ones the widest; the width call
            // also records the first and last label sizes.
            room += isHorizontalAxis() ? getMaxLabelHeight() : getMaxLabelWidthAndInitStartEndLabelDim(position);
        }
        double x = plotBounds.getX();
        double y = plotBounds.getY();
        double w = plotBounds.getWidth();
        double h = plotBounds.getHeight();
        switch (position) {
            case TOP:
                // Math.max keeps the plot at least one pixel even when the labels need more room
                // than there is.
                plotBounds.setRect(x, y + room, w, Math.max(1, h - room));
                break;
            case LEFT:
                plotBounds.setRect(x + room, y, Math.max(1, w - room), h);
                break;
            case RIGHT:
                plotBounds.setRect(x, y, Math.max(1, w - room), h);
                break;
            // Covers BOTTOM and any other position value.
            default:
                plotBounds.setRect(x, y, w, Math.max(1, h - room));
        }
    }

    /**
     * Leaves half a label of room at the ends of a horizontal value axis, whose first and last
     * labels stand on the plot's edges.
     */
    public void dealPlotBoundsWithLabelInHorizontal(Rectangle2D plotBounds) {
        // Only horizontal axes whose labels stand on ticks need this, since their end labels
        // centre on the plot's edges.
        if (!isHorizontalAxis() || !isShowAxisLabel || !showAllAttr || !labelsOnTicks()) {
            return;
        }
        getMaxLabelWidthAndInitStartEndLabelDim(position);
        double right = endLabelDim == null ? 0 : endLabelDim.getWidth() / 2;
        double left = startLabelDim == null ? 0 : startLabelDim.getWidth() / 2;
        // Room already lying between the plot and the outer bounds counts against the half label.
        // A 30 wide start label needs 15; with the plot 10 inside, 5 more are taken on the left.
        double leftRoom = Math.max(0, left - (plotBounds.getX() - plotZeroBounds.getX()));
        double rightRoom = Math.max(0, right - (plotZeroBounds.getMaxX() - plotBounds.getMaxX()));
        plotBounds.setRect(plotBounds.getX() + leftRoom, plotBounds.getY(),
                Math.max(1, plotBounds.getWidth() - leftRoom - rightRoom), plotBounds.getHeight());
    }

    /**
     * Fixes the axis to the final plot bounds: its length, origin and unit length.
     */
    public void calculateAxisGlyph(Rectangle2D plotBounds) {
        // The bounds start at 0,0, so all points are relative to the plot area's own corner.
        bounds = new Rectangle2D.Double(0, 0, plotBounds.getWidth(), plotBounds.getHeight());
        double w = plotBounds.getWidth();
        double h = plotBounds.getHeight();
        axisLength = isHorizontalAxis() ? w : h;
        // The origin is the edge where the start value lies, moved to the far end when reversed.
        // For a bottom axis in a 200 by 100 plot it is (0,100), or (200,100) when reversed.
        switch (position) {
            case TOP:
                originPoint = new Point2D.Double(axisReversed ? w : 0, 0);
                break;
            case RIGHT:
                originPoint = new Point2D.Double(w, axisReversed ? 0 : h);
                break;
            case LEFT:
                originPoint = new Point2D.Double(0, axisReversed ? 0 : h);
                break;
            default:
                originPoint = new Point2D.Double(axisReversed ? w : 0, h);
        }
        calculateAxisLengthUnit();
    }

    /**
     * Pixels per value unit.
     */
    protected void calculateAxisLengthUnit() {
        double range = transform(maxValue) - transform(minValue);
        // A range of 0 or less, such as equal limits, falls back to 1 to avoid a division by zero.
        // With 0 to 50 over 200 pixels the unit length is 4.
        unitLength = range <= 0 ? 1 : axisLength / range;
    }

    /**
     * Whether labels stand on ticks (value axes) rather than between them (category axes).
     */
    protected boolean labelsOnTicks() {
        return true;
    }

    // ---- values to points ----

    /**
     * The value as the axis scales it (its logarithm on a log axis).
     */
    protected double transform(double value) {
        if (log) {
            // A base of 1 would divide by zero and one below 1 would flip the scale, so 10 is used
            // instead.
            double base = logBase <= 1 ? 10 : logBase;
            // Values of 0 or less have no logarithm and map to 0, the same place as value 1.
            return value <= 0 ? 0 : Math.log(value) / Math.log(base);
        }
        return value;
    }

    /**
     * The value at which the axis starts.
     */
    public double getCrossValue() {
        return minValue;
    }

    public double getArrowValue() {
        return maxValue;
    }

    /**
     * The point of the value on the axis line.
     */
    public Point2D getPoint2D(double value) {
        // The distance from the start value, in pixels. With unit length 4 and start 0, value 10
        // lies 40 pixels along.
        double delta = (transform(value) - transform(getCrossValue())) * unitLength;
        if (axisReversed) {
            delta = -delta;
        }
        if (isHorizontalAxis()) {
            return new Point2D.Double(originPoint.getX() + delta, originPoint.getY());
        }
        // Screen y grows downward, so on a vertical axis larger values move up by subtracting.
        return new Point2D.Double(originPoint.getX(), originPoint.getY() - delta);
    }

    /**
     * The point of the value, in the plot area's coordinates.
     */
    public Point2D getPointInBounds(double value) {
        Point2D p = getPoint2D(value);
        // calculateAxisGlyph resets the bounds to 0,0, so after it this equals getPoint2D until
        // setBounds moves them.
        return new Point2D.Double(p.getX() + bounds.getX(), p.getY() + bounds.getY());
    }

    /**
     * The pixel distance between two values.
     */
    public double get2ValueLength(double v1, double v2) {
        // The absolute value makes the order of v1 and v2 irrelevant; on a log axis equal ratios
        // give equal lengths.
        return Math.abs(transform(v2) - transform(v1)) * unitLength;
    }

    /**
     * The value the other axis crosses at: 0 when the range holds it, else the nearer end.
     */
    public double getCrossValueInPlot() {
        if (minValue > 0) {
            return minValue;
        }
        if (maxValue < 0) {
            return maxValue;
        }
        // A log axis has no 0, so the other axis crosses at the minimum.
        return log ? minValue : 0;
    }

    /**
     * The tick position (in value units) of the category with the index.
     */
    public int getTickIndex4Value(int index) {
        return index;
    }

    public void initMinMaxValue(double min, double max) {
        // Limits set by the user are kept; only the automatic ones take the data's range.
        if (!customMinValue) {
            minValue = min;
        }
        if (!customMaxValue) {
            maxValue = max;
        }
    }

    // ---- drawing ----

    /**
     * Draws the axis line, ticks and labels (the graphics stands on the plot area's corner).
     */
    public void draw(Graphics g, int resolution) {
        if (!showAllAttr) {
            return;
        }
        drawAxisLine(g, resolution);
    }

    protected void drawAxisLine(Graphics g, int axisType) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();
        // With no colour, a line style of 0 or a zero length, no line is drawn, but the ticks
        // below still are.
        if (lineColor != null && lineStyle != 0 && axisLength > 0) {
            g2d.setPaint(lineColor);
            g2d.setStroke(GraphHelper.getStroke(lineStyle));
            Point2D start = getPoint2D(getCrossValue());
            Point2D end = getPoint2D(getArrowValue());
            g2d.draw(new Line2D.Double(start, end));
            drawArrow(g2d, start, end);
        }
        g2d.setStroke(oldStroke);
        g2d.setPaint(old);
        drawTicks(g, axisType);
    }

    /**
     * No arrow by default.
     */
    protected void drawArrow(Graphics2D g2d, Point2D start, Point2D end) {
    }

    /**
     * Ticks at every main unit and a label at each, skipping labels that would overlap.
     */
    protected void drawTicks(Graphics g, int axisType) {
        if (axisLength <= 0 || mainUnit <= 0) {
            return;
        }
        // Ticks always use a 1 pixel stroke, whatever the axis line style.
        BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
        double[] ticks = getTickValues();
        for (int i = 0; i < ticks.length; i++) {
            drawTickLine(g, getTickLine(ticks[i], TICK_LENGTH, tickMarkType), stroke);
        }
        if (!isShowAxisLabel) {
            return;
        }
        GeneralPath used = new GeneralPath();
        double[] labels = getLabelValues();
        // A label number of 0 or less draws every label; 3 draws labels 0, 3, 6 and so on.
        int step = Math.max(1, labelNumber);
        for (int i = 0; i < labels.length; i += step) {
            String text = getLabelText(i, labels[i]);
            // An offset of half a unit puts labels midway between ticks on axes whose labels do
            // not stand on them.
            double offset = labelsOnTicks() ? 0 : 0.5;
            Rectangle2D labelBound = getLabelBounds(labels[i], offset, text, axisType);
            // A label that overlaps one already drawn is skipped, so earlier labels win.
            if (!used.intersects(labelBound)) {
                drawLabel(g, labels[i], offset, text, axisType);
                used.append(labelBound, false);
            }
        }
    }

    protected void drawTickLine(Graphics g, Line2D line, Stroke stroke) {
        if (line == null || lineColor == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setStroke(stroke);
        g2d.setPaint(lineColor);
        g2d.draw(line);
        g2d.setStroke(old);
        g2d.setPaint(oldPaint);
    }

    /**
     * The tick at the value: outside (2), inside (1), across (3) or none (0).
     */
    protected Line2D getTickLine(double tickValue, int tickLen, int tickMarkPos) {
        return getTickLineByCenterPoint(getPoint2D(tickValue), tickLen, tickMarkPos);
    }

    protected Line2D getTickLine(double tickValue, int tickLen, int tickMarkPos, int type) {
        return getTickLine(tickValue, tickLen, tickMarkPos);
    }

    protected Line2D getTickLineByCenterPoint(Point2D p, int tickLen, int tickMarkPos) {
        if (tickMarkPos == 0) {
            return null;
        }
        // 1 draws inside only, 2 outside only, 3 both sides. With length 5, type 3 gives a 10
        // pixel tick centred on the axis.
        double out = tickMarkPos == 1 ? 0 : tickLen;
        double in = tickMarkPos == 2 ? 0 : tickLen;
        switch (position) {
            case TOP:
                return new Line2D.Double(p.getX(), p.getY() - out, p.getX(), p.getY() + in);
            case LEFT:
                return new Line2D.Double(p.getX() - out, p.getY(), p.getX() + in, p.getY());
            case RIGHT:
                return new Line2D.Double(p.getX() + out, p.getY(), p.getX() - in, p.getY());
            default:
                // On a bottom axis outside is downward, +y, and inside is upward.
                return new Line2D.Double(p.getX(), p.getY() + out, p.getX(), p.getY() - in);
        }
    }

    /**
     * The grid line across the plot area at the value.
     */
    protected Line2D[] getGridLine(double value) {
        Point2D p = getPoint2D(value);
        if (isHorizontalAxis()) {
            return new Line2D[]{new Line2D.Double(p.getX(), 0, p.getX(), bounds.getHeight())};
        }
        return new Line2D[]{new Line2D.Double(0, p.getY(), bounds.getWidth(), p.getY())};
    }

    /**
     * Grid lines at every main unit, when a grid style is set.
     */
    public void drawAxisGrid(Graphics g) {
        if (mainGridStyle == 0 || mainGridColor == null || mainUnit <= 0 || axisLength <= 0) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(mainGridColor);
        g2d.setStroke(GraphHelper.getStroke(mainGridStyle));
        double[] ticks = getTickValues();
        for (int i = 0; i < ticks.length; i++) {
            Line2D[] lines = getGridLine(ticks[i]);
            for (int j = 0; j < lines.length; j++) {
                g2d.draw(lines[j]);
            }
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(old);
    }

    /**
     * The values ticks stand at.
     */
    protected double[] getTickValues() {
        List<Double> list = new ArrayList<Double>();
        // A unit of 0 or less or an inverted range gives no ticks, which also keeps the loops
        // below from running without end.
        if (mainUnit <= 0 || maxValue < minValue) {
            return new double[0];
        }
        if (log) {
            double base = logBase <= 1 ? 10 : logBase;
            // Log ticks multiply by the base, starting at 1 when the minimum is 0 or less. The
            // 1e-9 margin keeps a maximum reached with a rounding error, and the list stops at
            // 1000 ticks.
            for (double v = minValue > 0 ? minValue : 1; v <= maxValue * (1 + 1e-9) && list.size() < 1000; v *= base) {
                list.add(Double.valueOf(v));
            }
        } else {
            // BigDecimal sums hold no binary rounding error: 0.1 added ten times reaches exactly
            // 1, so the last tick is not lost.
            BigDecimal unit = BigDecimal.valueOf(mainUnit);
            BigDecimal v = BigDecimal.valueOf(minValue);
            BigDecimal max = BigDecimal.valueOf(maxValue);
            while (v.compareTo(max) <= 0 && list.size() < 1000) {
                list.add(Double.valueOf(v.doubleValue()));
                v = v.add(unit);
            }
        }
        double[] ret = new double[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i).doubleValue();
        }
        return ret;
    }

    /**
     * The values labels stand at (the ticks by default).
     */
    protected double[] getLabelValues() {
        return getTickValues();
    }

    /**
     * The text of the label with the index and value.
     */
    protected String getLabelText(int index, double value) {
        if (format != null) {
            try {
                // Format.format throws IllegalArgumentException for a format that cannot take a
                // number; the plain text is used then.
                return format.format(value);
            } catch (IllegalArgumentException e) {
                // not a number format: plain below
            }
        }
        if (isPercentage) {
            // A value of 0.25 shows as 25%.
            return new java.text.DecimalFormat("#0%").format(value);
        }
        return com.fr.base.Utils.doubleToString(value);
    }

    /**
     * The box of the label of the value, just outside the tick.
     */
    protected Rectangle2D getLabelBounds(double tickValue, double offset, String text, int axisType) {
        Dimension2D dim = getAxisLabelDim(text, axisType);
        Point2D p = getPoint2D(tickValue + offset);
        // Labels sit the tick length plus half the gap, 5 + 2 = 7 pixels, off the axis line.
        double gap = TICK_LENGTH + LABEL_GAP / 2;
        switch (position) {
            case TOP:
                return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() - gap - dim.getHeight(), dim.getWidth(), dim.getHeight());
            case LEFT:
                return new Rectangle2D.Double(p.getX() - gap - dim.getWidth(), p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            case RIGHT:
                return new Rectangle2D.Double(p.getX() + gap, p.getY() - dim.getHeight() / 2, dim.getWidth(), dim.getHeight());
            default:
                return new Rectangle2D.Double(p.getX() - dim.getWidth() / 2, p.getY() + gap, dim.getWidth(), dim.getHeight());
        }
    }

    protected void drawLabel(Graphics g, double tickValue, double offset, String text, int axisType) {
        GlyphUtils.drawStrings(g, text, textAttr, getLabelBounds(tickValue, offset, text, axisType));
    }

    protected Dimension2D getAxisLabelDim(String text, int axisType) {
        return GlyphUtils.calculateTextDimension(text, textAttr);
    }

    protected double getAxisLabelWidth(String text, int axisType) {
        return getAxisLabelDim(text, axisType).getWidth();
    }

    /**
     * The widest label, remembering the first and last label sizes.
     */
    protected double getMaxLabelWidthAndInitStartEndLabelDim(int axisType) {
        // With labels hidden, the recorded first and last label sizes are left as they were.
        if (!isShowAxisLabel) {
            return 0;
        }
        double max = 0;
        double[] labels = getLabelValues();
        for (int i = 0; i < labels.length; i++) {
            Dimension2D dim = getAxisLabelDim(getLabelText(i, labels[i]), axisType);
            if (i == 0) {
                // The first label's size is set once; the last is overwritten on each pass, so it
                // ends as the last label's size. With no labels both are left unchanged.
                startLabelDim = dim;
            }
            endLabelDim = dim;
            max = Math.max(max, dim.getWidth());
        }
        return max;
    }

    protected double getMaxLabelHeight() {
        double max = 0;
        double[] labels = getLabelValues();
        for (int i = 0; i < labels.length; i++) {
            max = Math.max(max, getAxisLabelDim(getLabelText(i, labels[i]), position).getHeight());
        }
        return max;
    }

    protected int getTickNumber4CalDim() {
        return 1;
    }

    public int getTickSamplingTime() {
        return Math.max(1, labelNumber);
    }

    /**
     * The room the axis takes left of the plot in a data sheet row.
     */
    public double getPreLeftWidth4DataSheet(int row) {
        if (position == LEFT && showAllAttr) {
            // The same room that dealPlotBoundsWithAxisLabel takes on the left side.
            return TICK_LENGTH + LABEL_GAP + (isShowAxisLabel ? getMaxLabelWidthAndInitStartEndLabelDim(position) : 0);
        }
        return 0;
    }

    /**
     * Hides the axis (a data sheet takes its place).
     */
    public void notShowAllAttr() {
        showAllAttr = false;
    }

    public Shape getShape() {
        return bounds;
    }

    public String getJSAxisType() {
        return "AxisGlyph";
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("position", position);
        jo.put("axisType", axisType);
        jo.put("minValue", minValue);
        jo.put("maxValue", maxValue);
        jo.put("mainUnit", mainUnit);
        jo.put("axisLength", axisLength);
        jo.put("unitLength", unitLength);
        jo.put("originX", originPoint.getX());
        jo.put("originY", originPoint.getY());
        jo.put("bounds", GlyphJSON.rect(bounds));
        jo.put("isShowAxisLabel", isShowAxisLabel);
        jo.put("axisReversed", axisReversed);
        jo.put("log", log);
        jo.put("mainGridStyle", mainGridStyle);
        jo.put("mainGridColor", StableUtils.javaColorToCSSColor(mainGridColor));
        jo.put("lineStyle", lineStyle);
        jo.put("lineColor", StableUtils.javaColorToCSSColor(lineColor));
        if (textAttr != null) {
            jo.put("textAttr", textAttr.toJSONObject());
        }
        JSONArray labels = new JSONArray();
        for (int i = 0; i < categoryLabelList.size(); i++) {
            // String.valueOf turns a null label into the text "null".
            labels.put(String.valueOf(categoryLabelList.get(i)));
        }
        jo.put("categoryLabels", labels);
        return jo;
    }

    // ---- attributes ----

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setAxisType(String axisType) {
        this.axisType = axisType;
    }

    public String getAxisType() {
        return axisType;
    }

    public void setTextAttr(TextAttr textAttr) {
        this.textAttr = textAttr;
    }

    public TextAttr getTextAttr() {
        return textAttr;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setPercentage(boolean isPercentage) {
        this.isPercentage = isPercentage;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public void setShowAxisLabel(boolean isShowAxisLabel) {
        this.isShowAxisLabel = isShowAxisLabel;
    }

    public boolean isShowAxisLabel() {
        return isShowAxisLabel;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMainUnit(BigDecimal mainUnit) {
        // A null unit falls back to 1.
        this.mainUnit = mainUnit == null ? 1 : mainUnit.doubleValue();
    }

    public double getMainUnit() {
        return mainUnit;
    }

    public void setSecUnit(double secUnit) {
        this.secUnit = secUnit;
    }

    public double getSecUnit() {
        return secUnit;
    }

    public void setCustomMinValue(boolean customMinValue) {
        this.customMinValue = customMinValue;
    }

    public boolean isCustomMinValue() {
        return customMinValue;
    }

    public void setCustomMaxValue(boolean customMaxValue) {
        this.customMaxValue = customMaxValue;
    }

    public boolean isCustomMaxValue() {
        return customMaxValue;
    }

    public void setCustomMainUnit(boolean customMainUnit) {
        this.customMainUnit = customMainUnit;
    }

    public boolean isCustomMainUnit() {
        return customMainUnit;
    }

    public void setCustomSecUnit(boolean customSecUnit) {
        this.customSecUnit = customSecUnit;
    }

    public boolean isCustomSecUnit() {
        return customSecUnit;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getMainType() {
        return mainType;
    }

    public void setSecondType(int secondType) {
        this.secondType = secondType;
    }

    public int getSecondType() {
        return secondType;
    }

    public void setDrawBetweenTick(boolean drawBetweenTick) {
        this.drawBetweenTick = drawBetweenTick;
    }

    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    public void setMainGridStyle(int mainGridStyle) {
        this.mainGridStyle = mainGridStyle;
    }

    public int getMainGridStyle() {
        return mainGridStyle;
    }

    public void setMainGridColor(Color mainGridColor) {
        this.mainGridColor = mainGridColor;
    }

    public Color getMainGridColor() {
        return mainGridColor;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    public int getLineStyle() {
        return lineStyle;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setTickMarkType(int tickMarkType) {
        this.tickMarkType = tickMarkType;
    }

    public int getTickMarkType() {
        return tickMarkType;
    }

    public void setAxisReversed(boolean axisReversed) {
        this.axisReversed = axisReversed;
    }

    public boolean hasAxisReversed() {
        return axisReversed;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isLog() {
        return log;
    }

    public void setLogBase(double logBase) {
        this.logBase = logBase;
    }

    public double getLogBase() {
        return logBase;
    }

    public void setLabelNumber(int labelNumber) {
        this.labelNumber = labelNumber;
    }

    public int getLabelNumber() {
        return labelNumber;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setAxisLength(double axisLength) {
        this.axisLength = axisLength;
    }

    public double getAxisLength() {
        return axisLength;
    }

    public void setUnitLen(double unitLength) {
        this.unitLength = unitLength;
    }

    public double getUnitLen() {
        return unitLength;
    }

    public Point2D getOrigin() {
        return originPoint;
    }

    public void setCategoryLabelList(List categoryLabelList) {
        // A null list becomes empty, so toJSONObject and clone need no null check.
        this.categoryLabelList = categoryLabelList == null ? new ArrayList() : categoryLabelList;
    }

    public List getCategoryLabelList() {
        return categoryLabelList;
    }

    public Object clone() throws CloneNotSupportedException {
        AxisGlyph cloned = (AxisGlyph) super.clone();
        // The geometry and the list are copied so layout on the clone leaves the original alone;
        // the list's elements are shared.
        cloned.bounds = (Rectangle2D) bounds.clone();
        cloned.plotZeroBounds = (Rectangle2D) plotZeroBounds.clone();
        cloned.originPoint = (Point2D) originPoint.clone();
        cloned.categoryLabelList = new ArrayList(categoryLabelList);
        return cloned;
    }
}
