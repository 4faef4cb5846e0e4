package com.fr.chart.chartattr;

import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrFillStyle;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSheet;
import com.fr.chart.chartglyph.GeneralInfo;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * A plot's settings: axes (for plots that have them), legend, series attributes (condition
 * collection), colours, style, tooltip, data sheet and look. createPlotGlyph turns the settings
 * and the chart data into the drawn plot.
 */
public abstract class Plot implements XMLable {
    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "Plot";

    /**
     * Preview data: DEFAULT_VALUES[i] holds the six values of DEFAULT_SERIES[i], one per category.
     */
    private static final Object[] DEFAULT_SERIES = new Object[]{"Series1", "Series2", "Series3"};
    private static final Object[][] DEFAULT_VALUES = new Object[][]{
            {"4", "7", "6", "8", "9.5", "9"}, {"5", "8", "7", "9", "9.7", "9.5"}, {"3", "5", "5", "6", "7", "8"}};

    /**
     * The axes stay null for plots without axes; isHaveAxis looks only at the x and y axis.
     */
    private Axis xAxis;
    private Axis yAxis;
    private Axis secondAxis;
    private Legend legend = new Legend();
    private ConditionCollection conditionCollection = new ConditionCollection();
    private AttrFillStyle plotFillStyle = new AttrFillStyle();
    private int plotStyle = 0;
    private AttrContents hotTooltipStyle = new AttrContents("${SERIES}${BR}${CATEGORY}${BR}${VALUE}");
    private DataSheet dataSheet = new DataSheet();
    private GeneralInfo plotInfo = new GeneralInfo();
    private boolean nullValueBreak = true;

    public Plot() {
    }

    /**
     * The drawn plot of the data.
     */
    public abstract PlotGlyph createPlotGlyph(ChartData data);

    /**
     * Gives the drawn plot the settings and a series a data series of the data, a point a value.
     */
    public void install4PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // The settings go on the glyph even without data. With null data the glyph then has the
        // look but no series.
        plotGlyph.setGeneralInfo(plotInfo);
        plotGlyph.setConditionCollection(conditionCollection);
        plotGlyph.setPlotFillStyle(plotFillStyle);
        plotGlyph.setPlotStyle(plotStyle);
        plotGlyph.setHotTooltipStyle(hotTooltipStyle);
        plotGlyph.setNullValueBreak(nullValueBreak);
        if (data == null) {
            return;
        }
        // The order matters: points first, then shares, then tooltips, since a ${PERCENT} in a
        // tooltip needs the share already worked out.
        addSeries2PlotGlyph(plotGlyph, data);
        dealPercentValue(plotGlyph);
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                DataPoint dp = series.getDataPoint(j);
                // Points with a null value get no tooltip.
                if (!dp.isValueIsNull()) {
                    dp.createHotTooltip(hotTooltipStyle);
                }
            }
        }
    }

    /**
     * A data series a series of the data, a point a (series, category) value.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Every series gets one point per category, null values included, so point j of any series
        // belongs to category j. With no categories each series is empty.
        int seriesCount = data.getSeriesCount();
        int categoryCount = data.getCategoryLabelCount();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries series = createDataSeries(i);
            series.setSeriesIndex(i);
            series.setSeriesName(Utils.objectToString(data.getSeriesLabel(i)));
            for (int j = 0; j < categoryCount; j++) {
                DataPoint dp = createDataPoint();
                dp.setSeriesIndex(i);
                dp.setCategoryIndex(j);
                dp.setSeriesName(series.getSeriesName());
                // The point keeps the original label object as well as its text form.
                dp.setSeriesOriginalName(data.getSeriesLabel(i));
                dp.setCategoryName(Utils.objectToString(data.getCategoryLabel(j)));
                dp.setCategoryOriginalName(data.getCategoryOriginalLabel(j));
                Number value = data.getValueAt(i, j);
                // NaN counts as a missing value, like null, so it never enters sums or shares.
                if (value == null || Double.isNaN(value.doubleValue())) {
                    dp.setValueIsNull(true);
                } else {
                    dp.setValue(value.doubleValue());
                }
                series.addDataPoint(dp);
            }
            plotGlyph.addSeries(series);
        }
    }

    /**
     * Gives every point the label its contents ask for (placed again when the plot is laid out).
     */
    protected void createDataLabel4EverySeries(PlotGlyph plotGlyph) {
        for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
            DataSeries series = plotGlyph.getSeries(i);
            for (int j = 0; j < series.getDataPointCount(); j++) {
                // The point's index within its series is its category index.
                plotGlyph.dealDataPointLabel(series.getDataPoint(j), j);
            }
        }
    }

    /**
     * Each point's share of its category (for ${PERCENT}), unless the plot worked it out already.
     */
    protected void dealPercentValue(PlotGlyph plotGlyph) {
        // Shares divide by the sum of absolute values, and negative values keep their sign. For
        // example, 2, -3 and 5 in one category give a sum of 10 and shares of 0.2, -0.3 and 0.5.
        int categoryCount = plotGlyph.getCategoryCount();
        for (int j = 0; j < categoryCount; j++) {
            double sum = 0;
            for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                // Null points and null values are skipped.
                DataPoint dp = plotGlyph.getSeries(i).getDataPoint(j);
                if (dp != null && !dp.isValueIsNull()) {
                    sum += Math.abs(dp.getValue());
                }
            }
            for (int i = 0; i < plotGlyph.getSeriesSize(); i++) {
                DataPoint dp = plotGlyph.getSeries(i).getDataPoint(j);
                // Only unset (NaN) shares are filled, so shares a subclass set earlier stay as
                // they are. When every value is 0 or null the sum is 0, and the shares stay unset
                // rather than being divided by zero.
                if (dp != null && !dp.isValueIsNull() && sum != 0 && Double.isNaN(dp.getPercentValue())) {
                    dp.setPercentValue(dp.getValue() / sum);
                }
            }
        }
    }

    /**
     * Works out the formulas the plot's own settings hold (meter ranges ...); none by default.
     */
    public void dealFormula(Calculator calculator) {
    }

    protected DataSeries createDataSeries(int seriesIndex) {
        return new DataSeries(seriesIndex);
    }

    protected DataPoint createDataPoint() {
        return new DataPoint();
    }

    /**
     * The legend of the drawn plot: an item a series with its colour (line and marker for lines).
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // Without legend settings the result is an empty legend glyph with no items.
        if (legend == null) {
            return new LegendGlyph();
        }
        // The series colours are worked out once and shared by every item.
        Color[] colors = plotGlyph.createColors4Series();
        LegendItem[] items = new LegendItem[plotGlyph.getSeriesSize()];
        for (int i = 0; i < items.length; i++) {
            DataSeries ds = plotGlyph.getSeries(i);
            items[i] = new LegendItem(ds.getSeriesName());
            items[i].setLineMarkerIcon(getLegendMarkerIcon(ds, colors));
        }
        return legend.createLegendGlyph(items);
    }

    protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] colors) {
        LineMarkerIcon icon = new LineMarkerIcon();
        dealCondition(icon, ds, colors);
        return icon;
    }

    /**
     * A filled square in the series colour by default.
     */
    protected void dealCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        dealColorCondition(icon, ds, colors);
    }

    protected void dealColorCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        // Colour and alpha come from the condition collection for this series, with the plot's
        // series colours passed in.
        AttrColor color = (AttrColor) conditionCollection.getDataSeriesCondition(AttrColor.class, ds, colors);
        AttrAlpha alpha = (AttrAlpha) conditionCollection.getDataSeriesCondition(AttrAlpha.class, ds, colors);
        icon.setBackground(ColorBackground.getInstance(color.getSeriesColor()));
        icon.setAlpha(alpha.getAlpha());
    }

    /**
     * A line in the series colour and style with the series marker.
     */
    protected void dealLineCondition(LineMarkerIcon icon, DataSeries ds, Color[] colors) {
        dealColorCondition(icon, ds, colors);
        AttrLineStyle line = (AttrLineStyle) conditionCollection.getDataSeriesCondition(AttrLineStyle.class, ds, colors);
        AttrMarkerType marker = (AttrMarkerType) conditionCollection.getDataSeriesCondition(AttrMarkerType.class, ds, colors);
        icon.setLineStyle(line.getLineStyle());
        icon.setMarker(MarkerFactory.createMarker(marker.getMarkerType()));
        // The marker takes the background that dealColorCondition set just above, so the colour
        // step must come first. The null check covers marker types for which the factory gives no
        // marker.
        if (icon.getMarker() != null) {
            icon.getMarker().setBackground(icon.getBackground());
        }
    }

    /**
     * Sample data for previews.
     */
    public ChartData defaultChartData() {
        return new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, DEFAULT_SERIES, DEFAULT_VALUES);
    }

    /**
     * Empties the condition attributes (the default stays) when the plot kind changes.
     */
    public void clearConditionAttrAndRenewLegend(Plot plot) {
        conditionCollection.clearConditionAttr();
    }

    public boolean isUseSecondAxis() {
        // The result is true only when a condition puts a series on the "RIGHT" axis and a second
        // axis is set. The first such condition decides.
        for (int i = 0; i < conditionCollection.getConditionAttrSize(); i++) {
            com.fr.chart.base.DataSeriesCondition position = conditionCollection.getConditionAttr(i).getExisted(com.fr.chart.base.AttrAxisPosition.class);
            if (position != null && ComparatorUtils.equals(((com.fr.chart.base.AttrAxisPosition) position).getAxisPosition(), "RIGHT")) {
                return secondAxis != null;
            }
        }
        return false;
    }

    /**
     * Whether the other plot is of the same kind and sub-type (for the designer's type list).
     */
    public boolean match4GUI(Plot plot) {
        // Both the exact class and plotStyle must match. Subclasses add their own sub-type checks.
        return plot != null && plot.getClass() == getClass() && plot.plotStyle == plotStyle;
    }

    public boolean matchPlotType(Plot plot) {
        return plot != null && plot.getClass() == getClass();
    }

    public String getPlotName() {
        // The localized name is keyed on the simple class name; subclasses override this with
        // their own key.
        return Inter.getLocText(getClass().getSimpleName());
    }

    public boolean is3D() {
        return false;
    }

    public boolean isSupport3D() {
        return false;
    }

    public boolean isSupportSeriesDrag() {
        return false;
    }

    public boolean isSupportDataSheet() {
        return false;
    }

    public boolean isSupportAxisReverse() {
        return false;
    }

    public boolean isSupportDataLabelAttr() {
        return true;
    }

    public boolean isSupportZoomCategoryAxis() {
        return false;
    }

    public boolean isHaveAxis() {
        // One axis is enough; plots without axes keep both null.
        return xAxis != null || yAxis != null;
    }

    public boolean needAnalysisLinePane() {
        return isHaveAxis();
    }

    public String[] getAlertLinePaneTitle() {
        return new String[]{"Main_Value_Axis"};
    }

    public void setxAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public Axis getxAxis() {
        return xAxis;
    }

    public void setyAxis(Axis yAxis) {
        this.yAxis = yAxis;
    }

    public Axis getyAxis() {
        return yAxis;
    }

    public void setSecondAxis(Axis secondAxis) {
        this.secondAxis = secondAxis;
    }

    public Axis getSecondAxis() {
        return secondAxis;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public Legend getLegend() {
        return legend;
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

    public void setDataSheet(DataSheet dataSheet) {
        this.dataSheet = dataSheet;
    }

    public DataSheet getDataSheet() {
        return dataSheet;
    }

    public void setGeneralInfo(GeneralInfo plotInfo) {
        this.plotInfo = plotInfo;
    }

    public GeneralInfo getGeneralInfo() {
        return plotInfo;
    }

    public void setNullValueBreak(boolean nullValueBreak) {
        this.nullValueBreak = nullValueBreak;
    }

    public boolean isNullValueBreak() {
        return nullValueBreak;
    }

    /**
     * This is called once per child node of the Plot tag. Each known tag replaces its setting,
     * unknown tags are ignored, and settings with no tag keep their current values.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if ("PlotAttr".equals(tag)) {
            // Missing attributes fall back to the defaults of a new plot: style 0 and
            // nullValueBreak true.
            plotStyle = reader.getAttrAsInt("plotStyle", 0);
            nullValueBreak = reader.getAttrAsBoolean("nullValueBreak", true);
        } else if (ConditionCollection.XML_TAG.equals(tag)) {
            conditionCollection = (ConditionCollection) reader.readXMLObject(new ConditionCollection());
        } else if (Legend.XML_TAG.equals(tag)) {
            Legend l = new Legend();
            // The Legend tag's children go one by one to Legend.readXML. The new legend replaces
            // the current one only after reading finishes.
            reader.readXMLObject(child -> {
                if (child.isChildNode()) {
                    l.readXML(child);
                }
            });
            legend = l;
        } else if (AttrFillStyle.XML_TAG.equals(tag)) {
            plotFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
        } else if ("HotTooltip".equals(tag)) {
            // The tooltip contents sit inside a HotTooltip wrapper, matching writeXML.
            reader.readXMLObject(child -> {
                if (child.isChildNode() && AttrContents.XML_TAG.equals(child.getTagName())) {
                    hotTooltipStyle = (AttrContents) child.readXMLObject(new AttrContents());
                }
            });
        } else if (GeneralInfo.XML_TAG.equals(tag)) {
            plotInfo = (GeneralInfo) reader.readXMLObject(new GeneralInfo());
        } else if (DataSheet.XML_TAG.equals(tag)) {
            DataSheet sheet = new DataSheet();
            sheet.readXML(reader);
            dataSheet = sheet;
        } else if ("xAxis".equals(tag) || "yAxis".equals(tag) || "secondAxis".equals(tag)) {
            // The one-element array lets the lambda hand back the axis it read. If the wrapper
            // holds no Axis, the slot is set to null, which clears that axis.
            final Axis[] read = new Axis[1];
            reader.readXMLObject(child -> {
                if (child.isChildNode() && Axis.XML_TAG.equals(child.getTagName())) {
                    // The object type comes from the stored data; anything that is not an Axis is
                    // dropped.
                    XMLable axis = GeneralXMLTools.readXMLable(child);
                    if (axis instanceof Axis) {
                        read[0] = (Axis) axis;
                    }
                }
            });
            if ("xAxis".equals(tag)) {
                xAxis = read[0];
            } else if ("yAxis".equals(tag)) {
                yAxis = read[0];
            } else {
                secondAxis = read[0];
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // PlotAttr is always written. Null nested settings are skipped, so on reading they keep
        // the defaults of a new plot rather than going back to null.
        writer.startTAG("PlotAttr").attr("plotStyle", plotStyle).attr("nullValueBreak", nullValueBreak).end();
        if (conditionCollection != null) {
            conditionCollection.writeXML(writer);
        }
        if (legend != null) {
            legend.writeXML(writer);
        }
        if (plotFillStyle != null) {
            plotFillStyle.writeXML(writer);
        }
        if (hotTooltipStyle != null) {
            writer.startTAG("HotTooltip");
            hotTooltipStyle.writeXML(writer);
            writer.end();
        }
        if (plotInfo != null) {
            plotInfo.writeXML(writer);
        }
        if (dataSheet != null) {
            dataSheet.writeXML(writer);
        }
        // All three axes share Axis.XML_TAG, so each is wrapped in its own tag that names its
        // slot.
        writeAxis(writer, "xAxis", xAxis);
        writeAxis(writer, "yAxis", yAxis);
        writeAxis(writer, "secondAxis", secondAxis);
    }

    private static void writeAxis(XMLPrintWriter writer, String tag, Axis axis) {
        if (axis == null) {
            return;
        }
        writer.startTAG(tag);
        axis.writeXML(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly. Each nested setting is then replaced by its own
        // clone, so the copy does not share them with this plot.
        Plot cloned = (Plot) super.clone();
        if (xAxis != null) {
            cloned.xAxis = (Axis) xAxis.clone();
        }
        if (yAxis != null) {
            cloned.yAxis = (Axis) yAxis.clone();
        }
        if (secondAxis != null) {
            cloned.secondAxis = (Axis) secondAxis.clone();
        }
        if (legend != null) {
            cloned.legend = (Legend) legend.clone();
        }
        if (conditionCollection != null) {
            cloned.conditionCollection = (ConditionCollection) conditionCollection.clone();
        }
        if (plotFillStyle != null) {
            cloned.plotFillStyle = (AttrFillStyle) plotFillStyle.clone();
        }
        if (hotTooltipStyle != null) {
            cloned.hotTooltipStyle = (AttrContents) hotTooltipStyle.clone();
        }
        if (dataSheet != null) {
            cloned.dataSheet = (DataSheet) dataSheet.clone();
        }
        if (plotInfo != null) {
            cloned.plotInfo = (GeneralInfo) plotInfo.clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        // The classes must match exactly, so a plot never equals an instance of a subclass or
        // superclass. Subclasses call this and then compare their own fields.
        if (!(o instanceof Plot) || o.getClass() != getClass()) {
            return false;
        }
        Plot p = (Plot) o;
        return ComparatorUtils.equals(p.xAxis, xAxis) && ComparatorUtils.equals(p.yAxis, yAxis)
                && ComparatorUtils.equals(p.secondAxis, secondAxis) && ComparatorUtils.equals(p.legend, legend)
                && ComparatorUtils.equals(p.conditionCollection, conditionCollection)
                && ComparatorUtils.equals(p.plotFillStyle, plotFillStyle) && p.plotStyle == plotStyle
                && ComparatorUtils.equals(p.hotTooltipStyle, hotTooltipStyle)
                && ComparatorUtils.equals(p.plotInfo, plotInfo) && p.nullValueBreak == nullValueBreak;
    }
}
