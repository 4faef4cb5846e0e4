package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.base.GlyphUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The drawn plot: its series (each with its data points and their glyphs), the area it takes
 * and the attributes the series are drawn with. Series and point shapes are relative to the
 * plot area's top left corner.
 */
public abstract class PlotGlyph extends GeneralGlyph {
    private static final long serialVersionUID = 1L;

    /**
     * Label positions (as SwingConstants): centre, top, left, bottom, right of the shape.
     */
    public static final int LABEL_CENTER = 0;
    public static final int LABEL_TOP = 1;
    public static final int LABEL_LEFT = 2;
    public static final int LABEL_BOTTOM = 3;
    public static final int LABEL_RIGHT = 4;
    private static final double LABEL_GAP = 3;

    private Rectangle2D bounds = new Rectangle2D.Double();
    private List<DataSeries> seriesList = new ArrayList<DataSeries>();
    private ConditionCollection conditionCollection = new ConditionCollection();
    private AttrFillStyle plotFillStyle;
    protected int plotStyle = 0;
    /**
     * By default the tooltip shows series, category and value, each on its own line.
     */
    private AttrContents hotTooltipStyle = new AttrContents("${SERIES}${BR}${CATEGORY}${BR}${VALUE}");
    /**
     * On by default; the shown layouts in this class do not read it.
     */
    private boolean nullValueBreak = true;
    private List<TrendLineGlyph> trendLines = new ArrayList<TrendLineGlyph>();
    private boolean fitTrendLines = false;

    public void setBounds(Rectangle2D bounds) {
        // Null resets to an empty area. A copy is kept so later changes to the caller's rectangle
        // do not move the plot.
        this.bounds = bounds == null ? new Rectangle2D.Double() : (Rectangle2D) bounds.clone();
    }

    /**
     * A copy of the plot area.
     */
    public Rectangle2D getBounds() {
        return (Rectangle2D) bounds.clone();
    }

    public Shape getShape() {
        // Like getBounds, this returns a copy, so changing it does not change the plot.
        return getBounds();
    }

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    public DataSeries getSeries(int index) {
        return seriesList.get(index);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public void clearSeries() {
        seriesList.clear();
    }

    /**
     * The number of categories: the most points any series has.
     */
    public int getCategoryCount() {
        // With no series this is 0. Series may differ in length, so a category index can be past
        // the end of a shorter series.
        int count = 0;
        for (int i = 0; i < seriesList.size(); i++) {
            count = Math.max(count, seriesList.get(i).getDataPointCount());
        }
        return count;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setPlotFillStyle(AttrFillStyle plotFillStyle) {
        this.plotFillStyle = plotFillStyle;
    }

    public AttrFillStyle getPlotFillStyle() {
        return plotFillStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    public void setHotTooltipStyle(AttrContents hotTooltipStyle) {
        this.hotTooltipStyle = hotTooltipStyle;
    }

    public AttrContents getHotTooltipStyle() {
        return hotTooltipStyle;
    }

    public void setNullValueBreak(boolean nullValueBreak) {
        this.nullValueBreak = nullValueBreak;
    }

    public boolean isNullValueBreak() {
        return nullValueBreak;
    }

    /**
     * Fit trend lines through the series' points when laying out.
     */
    public void setFitTrendLines(boolean fitTrendLines) {
        this.fitTrendLines = fitTrendLines;
    }

    public TrendLineGlyph[] getTrendLines() {
        return trendLines.toArray(new TrendLineGlyph[trendLines.size()]);
    }

    /**
     * The colours of the series (by series index), from the plot's fill style.
     */
    public java.awt.Color[] createColors4Series() {
        // Colours are picked by series index, not list position. Two series with indexes 0 and 4
        // need an array of 5.
        int count = getSeriesSize();
        for (int i = 0; i < getSeriesSize(); i++) {
            count = Math.max(count, getSeries(i).getSeriesIndex() + 1);
        }
        // At least one colour, so a plot without series still gets a non-empty array.
        return ChartBaseUtils.createFillColorArray(plotFillStyle, Math.max(1, count));
    }

    /**
     * Lays out axes and plot area; plots without axes have nothing to do.
     */
    public void layoutAxisGlyph(int num) {
    }

    /**
     * Works out the shapes of the series and points.
     */
    public void layoutDataSeriesGlyph(int num) {
    }

    public String getPlotGlyphType() {
        return "PlotGlyph";
    }

    /**
     * Whether the x (relative to the plot area) is outside it.
     */
    public boolean isDataPointXNotInPlotBounds(double x) {
        // Half a pixel of slack either side: with width 100, x from -0.5 to 100.5 counts as
        // inside.
        return x < -0.5 || x > bounds.getWidth() + 0.5;
    }

    /**
     * Fits a trend line through the points of the series (when trend lines are on).
     */
    protected void trendLineFitting(double[] x, double[] y, DataSeries series) {
        // A line needs at least two points. Only x is checked, so y must be at least as long as x.
        if (!fitTrendLines || x == null || x.length < 2) {
            return;
        }
        TrendLineGlyph trend = new TrendLineGlyph();
        trend.fitting(x, y);
        // Drawn over the plot area at the origin, because series shapes are relative to its top
        // left corner.
        trend.drawShape(new Rectangle2D.Double(0, 0, bounds.getWidth(), bounds.getHeight()));
        // The trend line takes the series' line style from the conditions, with the same colours
        // the series use.
        getConditionCollection().changeStyleConditionWithInfo(trend.getLineStyleInfo(), series, createColors4Series());
        trendLines.add(trend);
    }

    /**
     * Gives the point the label its AttrContents asks for, placed by the plot's position rule.
     */
    public void dealDataPointLabel(DataPoint dp, int num) {
        // Points without a value get no new label, and any label they already had is kept.
        if (dp == null || dp.isValueIsNull()) {
            return;
        }
        AttrContents contents = (AttrContents) conditionCollection.getDataSeriesCondition(AttrContents.class, dp, null);
        // With no label contents, or an empty series label pattern, any earlier label is removed.
        if (contents == null || StringUtils.isEmpty(contents.getSeriesLabel())) {
            dp.setDataLabel(null);
            return;
        }
        DataPointLabelInfo info = new DataPointLabelInfo();
        info.setSeriesLabelContents(contents);
        String text = info.createLabelText(dp);
        if (StringUtils.isEmpty(text)) {
            dp.setDataLabel(null);
            return;
        }
        TextGlyph label = new TextGlyph(text, contents.getTextAttr());
        Dimension2D dim = GlyphUtils.calculateTextDimension(text, contents.getTextAttr());
        Shape shape = dp.getShape();
        // A point without a shape gets its label placed around the origin.
        Rectangle2D base = shape == null ? new Rectangle2D.Double() : shape.getBounds2D();
        label.setBounds(getDataPointLabelBoundsWithPosition(dim, base, contents.getPosition()));
        dp.setDataLabel(label);
    }

    /**
     * Where the label of a point with the shape bounds goes; a line point's rule by default.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition(Dimension2D dim, Rectangle2D base, int position) {
        // Plots with other shapes override this. The line rule puts the label beside the shape's
        // bounds.
        return getDataPointLabelBoundsWithPosition4Line(dim, base, position);
    }

    /**
     * The label beside a marker: above, below, left, right or on it.
     */
    protected Rectangle2D getDataPointLabelBoundsWithPosition4Line(Dimension2D dim, Rectangle2D base, int position) {
        double w = dim.getWidth();
        double h = dim.getHeight();
        switch (position) {
            // LABEL_GAP pixels keep the label off the marker. Marker (10, 10, 8, 8) with a 20 x 12
            // label: bottom gives (4, 21), top gives (4, -5).
            case LABEL_BOTTOM:
                return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getMaxY() + LABEL_GAP, w, h);
            case LABEL_LEFT:
                return new Rectangle2D.Double(base.getX() - LABEL_GAP - w, base.getCenterY() - h / 2, w, h);
            case LABEL_RIGHT:
                return new Rectangle2D.Double(base.getMaxX() + LABEL_GAP, base.getCenterY() - h / 2, w, h);
            case LABEL_CENTER:
                return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getCenterY() - h / 2, w, h);
            // LABEL_TOP and any value not listed place the label above.
            default:
                return new Rectangle2D.Double(base.getCenterX() - w / 2, base.getY() - LABEL_GAP - h, w, h);
        }
    }

    /**
     * Moves labels that overlap an earlier one up until they are clear.
     */
    protected void dealLabelBoundsInOrder() {
        // Labels are visited series by series, point by point. Earlier labels never move; later
        // ones give way to them.
        List<Rectangle2D> placed = new ArrayList<Rectangle2D>();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries series = getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                TextGlyph label = series.getDataPoint(j).getDataLabel();
                if (label == null || label.getBounds() == null) {
                    continue;
                }
                Rectangle2D b = label.getBounds();
                // Each try moves the label up by its own height. Tries stop at one more than the
                // number of placed labels, so a label can end up still overlapping.
                for (int tries = 0; tries < placed.size() + 1 && intersectsAny(b, placed); tries++) {
                    b = new Rectangle2D.Double(b.getX(), b.getY() - b.getHeight(), b.getWidth(), b.getHeight());
                }
                label.setBounds(b);
                placed.add(b);
            }
        }
    }

    private static boolean intersectsAny(Rectangle2D b, List<Rectangle2D> placed) {
        for (int i = 0; i < placed.size(); i++) {
            if (placed.get(i).intersects(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the series are selectable; trend lines and labels are not.
     */
    public Iterator selectableChildren() {
        return seriesList.iterator();
    }

    /**
     * Draws the plot area's background and border.
     */
    public void drawInfo(Graphics g) {
        paint(g);
    }

    /**
     * Draws the series, then their labels and trend lines, on the plot area.
     */
    public void draw(Graphics g, int num) {
        Graphics2D g2d = (Graphics2D) g;
        // Series, trend line and label shapes are relative to the plot area, so drawing happens in
        // its coordinates and is moved back afterwards.
        g2d.translate(bounds.getX(), bounds.getY());
        for (int i = 0; i < seriesList.size(); i++) {
            seriesList.get(i).draw(g2d, num);
        }
        for (int i = 0; i < trendLines.size(); i++) {
            trendLines.get(i).draw(g2d, num);
        }
        // Labels are drawn last so that no series or trend line covers them.
        for (int i = 0; i < seriesList.size(); i++) {
            seriesList.get(i).drawLabel(g2d, num);
        }
        g2d.translate(-bounds.getX(), -bounds.getY());
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("plotGlyphType", getPlotGlyphType());
        jo.put("bounds", GlyphJSON.rect(bounds));
        jo.put("plotStyle", plotStyle);
        JSONArray ja = new JSONArray();
        for (int i = 0; i < seriesList.size(); i++) {
            ja.put(seriesList.get(i).toJSONObject());
        }
        jo.put("series", ja);
        return jo;
    }

    public Object clone() throws CloneNotSupportedException {
        PlotGlyph cloned = (PlotGlyph) super.clone();
        cloned.bounds = (Rectangle2D) bounds.clone();
        // Series are cloned one by one, so the copy can be laid out without touching the
        // original's points.
        cloned.seriesList = new ArrayList<DataSeries>();
        for (int i = 0; i < seriesList.size(); i++) {
            cloned.seriesList.add((DataSeries) seriesList.get(i).clone());
        }
        // The list is new, but the trend line glyphs in it are shared with the original.
        cloned.trendLines = new ArrayList<TrendLineGlyph>(trendLines);
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // Only the base fields, bounds, series and plot style count. Fill style, conditions,
        // tooltip and trend lines do not.
        return o instanceof PlotGlyph && super.equals(o) && ComparatorUtils.equals(((PlotGlyph) o).bounds, bounds)
                && ComparatorUtils.equals(((PlotGlyph) o).seriesList, seriesList)
                && ((PlotGlyph) o).plotStyle == plotStyle;
    }
}
