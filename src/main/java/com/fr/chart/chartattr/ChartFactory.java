/*
 * Builds the preset charts offered for each basic chart type, and the localized name tables that
 * index them. Sixteen static arrays are filled once, when the class loads. Each array is filled by
 * private builders that create a plot, adjust its axes, formats and default series conditions, and
 * wrap it in a Chart. getChartTypes hands out those same shared arrays by type number. Most
 * builders end with setChartFontAttr, and several look up an existing default condition of a class
 * before adding a new one. The name tables pair a localization key with the type number that
 * getChartTypes expects.
 */
package com.fr.chart.chartattr;

import com.fr.base.CoreDecimalFormat;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.chart.base.AttrAlpha;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrBorder;
import com.fr.chart.base.AttrContents;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ChartInternationnalNameContentBean;
import com.fr.chart.base.TextAttr;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.ListCondition;
import com.fr.general.FRFont;
import com.fr.general.Inter;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * This class creates chart.
 */
public abstract class ChartFactory {

    /**
     * Series overlap used only by the horizontally drawn 3D bar plots, in place of the value 1
     * that the stacked plots use.
     */
    private static final double DEFAULT_OVER_GAP = -0.5;
    /**
     * 所有基本的图表的类型定义
     */
    public static ChartInternationnalNameContentBean[] allChartBaseNames = new ChartInternationnalNameContentBean[]{
            new ChartInternationnalNameContentBean("ChartF-Column", 0),
            new ChartInternationnalNameContentBean("ChartF-Line", 1),
            new ChartInternationnalNameContentBean("ChartF-Bar", 2),
            new ChartInternationnalNameContentBean("ChartF-Pie", 3),
            new ChartInternationnalNameContentBean("ChartF-Area", 4),
            new ChartInternationnalNameContentBean("ChartF-XYScatter", 5),
            new ChartInternationnalNameContentBean("Chart_BubbleChart", 6),
            new ChartInternationnalNameContentBean("ChartF-Radar", 7),
            new ChartInternationnalNameContentBean("ChartF-Stock", 8),
            new ChartInternationnalNameContentBean("ChartF-Meter", 9),
            new ChartInternationnalNameContentBean("ChartF-Range_Chart", 10),
            new ChartInternationnalNameContentBean("ChartF-Comb_Chart", 11),
            new ChartInternationnalNameContentBean("Chart-Map", 12),
            new ChartInternationnalNameContentBean("ChartF-Gantt", 13),
            new ChartInternationnalNameContentBean("ChartF-Gis", 14),
            new ChartInternationnalNameContentBean("ChartF-Donut", 15)};

    /**
     * Same entries as allChartBaseNames without the map entry (type 12). The type numbers are
     * kept, so later entries no longer match their array position: gridBIChartBaseNames[12]
     * carries type 13, the Gantt chart.
     */
    public static ChartInternationnalNameContentBean[] gridBIChartBaseNames = new ChartInternationnalNameContentBean[]{
            new ChartInternationnalNameContentBean("ChartF-Column", 0),
            new ChartInternationnalNameContentBean("ChartF-Line", 1),
            new ChartInternationnalNameContentBean("ChartF-Bar", 2),
            new ChartInternationnalNameContentBean("ChartF-Pie", 3),
            new ChartInternationnalNameContentBean("ChartF-Area", 4),
            new ChartInternationnalNameContentBean("ChartF-XYScatter", 5),
            new ChartInternationnalNameContentBean("Chart_BubbleChart", 6),
            new ChartInternationnalNameContentBean("ChartF-Radar", 7),
            new ChartInternationnalNameContentBean("ChartF-Stock", 8),
            new ChartInternationnalNameContentBean("ChartF-Meter", 9),
            new ChartInternationnalNameContentBean("ChartF-Range_Chart", 10),
            new ChartInternationnalNameContentBean("ChartF-Comb_Chart", 11),
            new ChartInternationnalNameContentBean("ChartF-Gantt", 13),
            new ChartInternationnalNameContentBean("ChartF-Gis", 14),
            new ChartInternationnalNameContentBean("ChartF-Donut", 15)};

    /**
     * Column presets in this order: plain, stacked, percent stacked, 3D, 3D drawn horizontally, 3D
     * stacked, 3D percent stacked. Each is a single Chart built at class load and shared by every
     * caller of getChartTypes(0).
     */
    private static Chart[] columnChartTypes = new Chart[]{
            createColumnChart(),
            createStackColumnChart(),
            createPercentStackColumnChart(),
            create3DColumnChart(),
            create3DColumnHorizonDrawChart(),
            create3DStackColumnChart(),
            create3DPercentStackColumnChart()
    };

    /**
     * Arguments are (isStack, isShowMark, isPercent). The first three presets have no markers:
     * plain, stacked, percent stacked. The last three are the same with markers. Percent is only
     * ever combined with stacking here.
     */
    private static Chart[] lineChartTypes = new Chart[]{
            createLineChart(false, false, false),
            createLineChart(true, false, false),
            createLineChart(true, false, true),
            createLineChart(false, true, false),
            createLineChart(true, true, false),
            createLineChart(true, true, true)
    };

    /**
     * Same order as the column presets, with each plot set horizontal.
     */
    private static Chart[] barChartTypes = new Chart[]{
            createBarChart(),
            createStackBarChart(),
            createPercentStackBarChart(),
            create3DBarChart(),
            create3DBarHorizontalDrawChart(),
            create3DStackBarChart(),
            create3DPercentStackBarChart()
    };

    private static Chart[] pieChartTypes = new Chart[]{
            createPieChart(1),
            createPie3DChart()
    };

    /**
     * All four area presets are stacked; they differ only by 2D or 3D and by whether the axis
     * shows percentages.
     */
    private static Chart[] areaChartTypes = new Chart[]{
            createAreaChart(true, false),
            createAreaChart(true, true),
            createArea3DChart(true, false),
            createArea3DChart(true, true),
    };

    /**
     * Only the variant with lines and without points is offered, so createXYScatterChart runs only
     * its hidden-point branch.
     */
    private static Chart[] XYScatterChartTypes = new Chart[]{
            createXYScatterChart(true, false)
    };

    private static Chart[] bubbleChartTypes = new Chart[]{
            createBubbleChart()
    };

    /**
     * Order is unfilled without marker, unfilled with marker, filled without marker, filled with
     * marker.
     */
    private static Chart[] radarChartTypes = new Chart[]{
            createUnFilledRadarChartWithoutMarker(),
            createUnFilledRadarChartWithMarker(),
            createFilledRadarChartWithoutMarker(),
            createFilledRadaeChartWithMarker()
    };

    private static Chart[] stockChartTypes = new Chart[]{
            createStockChart()
    };

    private static Chart[] meterChartTypes = new Chart[]{
            createMeterChart(),
            createMeterCustomChart(),
    };

    private static Chart[] rangeChartTypes = new Chart[]{
            createRangeChart()

    };

    /**
     * Combination presets, first without and then with the data sheet.
     */
    private static Chart[] combChartTypes = new Chart[]{
            createCustomChart(false),
            createCustomChart(true)
    };

    private static Chart[] mapChartTypes = new Chart[]{
            createMapChart()
    };

    private static Chart[] ganttChartTypes = new Chart[]{
            createGanttChart()
    };

    /**
     * GIS presets with isArea true, then false.
     */
    private static Chart[] gisChartTypes = new Chart[]{
            createGisChart(true),
            createGisChart(false)
    };

    private static Chart[] donutChartTypes = new Chart[]{
            create2DDonutChart(),
            create3DDonutChart()
    };


    /**
     * 获得所有的chart名称, 提供国际化
     *
     * @return 所有的chart名称
     */
    public static ChartInternationnalNameContentBean[] getAllChartNames() {
        ChartInternationnalNameContentBean[] chartNames = null;
        // Only under exactly Locale.US is the list without the map type used, so 15 names come
        // back instead of 16; every other locale, including other English ones, gets the full
        // list. Each entry is a new bean that holds the localized text and the unchanged type
        // number, which callers can pass to getChartTypes.
        if (FRContext.getLocale().equals(Locale.US)) {
            chartNames = new ChartInternationnalNameContentBean[gridBIChartBaseNames.length];
            for (int i = 0; i < gridBIChartBaseNames.length; i++) {
                chartNames[i] = new ChartInternationnalNameContentBean(Inter.getLocText(gridBIChartBaseNames[i].getName()), gridBIChartBaseNames[i].getContent());
            }
        } else {
            chartNames = new ChartInternationnalNameContentBean[allChartBaseNames.length];
            for (int i = 0; i < allChartBaseNames.length; i++) {
                chartNames[i] = new ChartInternationnalNameContentBean(Inter.getLocText(allChartBaseNames[i].getName()), allChartBaseNames[i].getContent());
            }
        }
        return chartNames;
    }

    /**
     * 得到浏览器专用的图表命名
     *
     * @return 所有的chart名称
     */
    public static ChartInternationnalNameContentBean[] getAllChartNames4Browser() {
        ChartInternationnalNameContentBean[] chartNames = null;
        // Always uses the full list, map included, and localizes through TemplateUtils.i18nTpl
        // rather than Inter.getLocText; the type numbers are copied unchanged.
        chartNames = new ChartInternationnalNameContentBean[allChartBaseNames.length];
        for (int i = 0; i < allChartBaseNames.length; i++) {
            chartNames[i] = new ChartInternationnalNameContentBean(TemplateUtils.i18nTpl(allChartBaseNames[i].getName()), allChartBaseNames[i].getContent());
        }
        return chartNames;
    }

    /**
     * 获得所有的基本图表的类型定义
     * 这里完全跟国际无关
     *
     * @return 所有的chart名称
     */
    public static ChartInternationnalNameContentBean[] getAllChartBaseNames() {
        // Returns the shared public array itself, so a caller that writes into it changes what
        // every later caller sees.
        return allChartBaseNames;
    }

    /**
     * Create charts. In charts with certain kind of style.
     *
     * @param chartType the default type of the chart.
     * @return chart created
     */
    public static Chart[] getChartTypes(int chartType) {
        // Maps a type number to its preset array. Numbers outside 0 to 15, such as -1 or 16, give
        // null, so callers must check. The arrays are returned without copying, so changes made to
        // a returned Chart persist for later callers.
        switch (chartType) {
            case 0:
                return columnChartTypes;
            case 1:
                return lineChartTypes;
            case 2:
                return barChartTypes;
            case 3:
                return pieChartTypes;
            case 4:
                return areaChartTypes;
            case 5:
                return XYScatterChartTypes;
            case 6:
                return bubbleChartTypes;
            case 7:
                return radarChartTypes;
            case 8:
                return stockChartTypes;
            case 9:
                return meterChartTypes;
            case 10:
                return rangeChartTypes;
            case 11:
                return combChartTypes;
            case 12:
                return mapChartTypes;
            case 13:
                return ganttChartTypes;
            case 14:
                return gisChartTypes;
            case 15:
                return donutChartTypes;
            default:
                return null;
        }
    }

    /**
     * Gives the x axis and the legend Microsoft YaHei and the y axis Century Gothic, all plain 9
     * pt; each part is skipped when the plot does not have it. The second axis is set only when a
     * y axis exists, and it receives the same TextAttr instance as the y axis.
     */
    private static void setChartFontAttr(Plot plot) {
        if (plot.getxAxis() != null) {
            TextAttr tattr = new TextAttr();

            FRFont frFont = FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 9F);
            tattr.setFRFont(frFont);
            plot.getxAxis().setTextAttr(tattr);
        }
        if (plot.getyAxis() != null) {
            TextAttr tattr = new TextAttr();

            FRFont frFont = FRFont.getInstance("Century Gothic", Font.PLAIN, 9F);
            tattr.setFRFont(frFont);
            plot.getyAxis().setTextAttr(tattr);
            if (plot.getSecondAxis() != null) {
                plot.getSecondAxis().setTextAttr(tattr);
            }
        }
        if (plot.getLegend() != null) {
            FRFont frFont = FRFont.getInstance("Microsoft YaHei", Font.PLAIN, 9F);
            plot.getLegend().setFRFont(frFont);
        }
    }

    /**
     * Create a default bar chart.
     *
     * @return chart created
     */
    public static Chart createColumnChart() {
        // Plain vertical 2D column. The horizontal bar variants reuse the same plot builders and
        // only add setHorizontal(true).
        return new Chart(ChartFactory.createBar2DPlot());
    }

    /**
     * Create a 2D barchart, in horizontal style.
     *
     * @return chart created
     */
    private static Chart createBarChart() {
        Bar2DPlot plot = ChartFactory.createBar2DPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Bar2DPlot createBar2DPlot() {
        // Shared by the column and horizontal bar presets; fonts are applied here, so callers only
        // change the orientation.
        Bar2DPlot plot = new Bar2DPlot();
        ChartFactory.setChartFontAttr(plot);
        return plot;
    }

    /**
     * Create stacked bar chart.
     *
     * @return chart created
     */
    private static Chart createStackColumnChart() {
        return new Chart(createStackBar2DPlot());
    }

    /**
     * Create stacked horizontal bar chart.
     *
     * @return chart created
     */
    private static Chart createStackBarChart() {
        Bar2DPlot plot = ChartFactory.createStackBar2DPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Bar2DPlot createStackBar2DPlot() {
        Bar2DPlot plot = new Bar2DPlot();
        // Stacked series get an overlap of 1, the same value every stacked plot in this class
        // uses.
        plot.setStacked(true);
        ChartFactory.setChartFontAttr(plot);
        plot.setSeriesOverlapPercent(1);
        return plot;
    }

    /**
     * Create percent stack chart.
     *
     * @return chart created
     */
    private static Chart createPercentStackColumnChart() {
        return new Chart(ChartFactory.createPercentStackBar2DPlot());
    }

    /**
     * <p/>
     * Create percent stack horizontal bar chart
     *
     * @return chart created
     */
    private static Chart createPercentStackBarChart() {
        Bar2DPlot plot = ChartFactory.createPercentStackBar2DPlot();
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Bar2DPlot createPercentStackBar2DPlot() {
        Bar2DPlot plot = new Bar2DPlot();
        ChartFactory.setChartFontAttr(plot);
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        // Percent stacking switches the y axis to percentage and formats ticks with #0%, so 0.25
        // is shown as 25% and 0.333 as 33%.
        Axis axis = plot.getyAxis();
        axis.setPercentage(true);
        axis.setFormat(new CoreDecimalFormat(new DecimalFormat("#0%"), "#0%"));
        return plot;
    }


    /**
     * Create 3d column chart.
     *
     * @return chart created
     */
    private static Chart create3DColumnChart() {
        // createBar3DPlot leaves fonts unset, so each 3D caller applies them itself.
        Bar3DPlot plot = ChartFactory.createBar3DPlot();
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    /**
     * Create horizontal 3d bar chart.
     *
     * @return chart created.
     */
    private static Chart create3DBarChart() {
        Bar3DPlot plot = ChartFactory.createBar3DPlot();
        ChartFactory.setChartFontAttr(plot);
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Bar3DPlot createBar3DPlot() {
        // The plain 3D plot also uses an overlap of 1.
        Bar3DPlot plot = new Bar3DPlot();
        plot.setSeriesOverlapPercent(1);
        return plot;
    }

    /**
     * Create horizontal-draw 3d bar chart.
     *
     * @return chart created.
     */
    private static Chart create3DColumnHorizonDrawChart() {
        Bar3DPlot plot = create3DHorizonDrawPlot();
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    private static Chart create3DBarHorizontalDrawChart() {
        Bar3DPlot plot = create3DHorizonDrawPlot();
        ChartFactory.setChartFontAttr(plot);
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    //返回水平画的3d对象
    private static Bar3DPlot create3DHorizonDrawPlot() {
        Bar3DPlot plot = new Bar3DPlot();
        // Bars are drawn horizontally with overlap DEFAULT_OVER_GAP. setHorizontal on the plot,
        // which create3DBarHorizontalDrawChart adds, is a separate flag.
        plot.setHorizontalDrawBar(true);
        plot.setSeriesOverlapPercent(DEFAULT_OVER_GAP);
        return plot;
    }

    private static Chart create3DStackColumnChart() {
        Bar3DPlot plot = ChartFactory.create3DStackPlot();
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    private static Chart create3DStackBarChart() {
        Bar3DPlot plot = ChartFactory.create3DStackPlot();
        ChartFactory.setChartFontAttr(plot);
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    private static Bar3DPlot create3DStackPlot() {
        Bar3DPlot plot = new Bar3DPlot();
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        return plot;
    }

    /**
     * Creates 3d-percent stack chart
     *
     * @return chart created
     */
    private static Chart create3DPercentStackColumnChart() {
        return new Chart(ChartFactory.creat3DPercentStackPlot());
    }

    /**
     * Creates 3D percent horizontal stack chart.
     *
     * @return chart cerated
     */
    private static Chart create3DPercentStackBarChart() {
        Bar3DPlot plot = ChartFactory.creat3DPercentStackPlot();
        ChartFactory.setChartFontAttr(plot);
        plot.setHorizontal(true);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Bar3DPlot creat3DPercentStackPlot() {
        // Same percent setup as the 2D version: stacked, overlap 1, and a percentage y axis
        // formatted with #0%.
        Bar3DPlot plot = new Bar3DPlot();
        plot.setStacked(true);
        plot.setSeriesOverlapPercent(1);
        plot.getyAxis().setPercentage(true);
        plot.getyAxis().setFormat(new CoreDecimalFormat(new DecimalFormat("#0%"), "#0%"));
        return plot;
    }

    /**
     * Create pie chart.
     *
     * @param subType chart subType, donut or full
     * @return Chart
     */
    private static Chart createPieChart(int subType) {
        PiePlot plot = new PiePlot();
        // subType is passed straight to the plot; the preset array uses 1.
        plot.setSubType(subType);
        ChartFactory.createPieCondition(plot);
        return new Chart(plot);
    }

    // <<<< 以下函数不对外提供
    // pie plot default attr
    private static void createPieCondition(Plot plot) {
        // Looks up an existing AttrBorder among the default conditions and adds one only when none
        // is found. A white border with style 1 is then set in either case.
        ConditionCollection defaultAttr = plot.getConditionCollection();
        AttrBorder attrBorder = (AttrBorder) defaultAttr.getDefaultAttr().getExisted(AttrBorder.class);
        if (attrBorder == null) {
            attrBorder = new AttrBorder();
            defaultAttr.getDefaultAttr().addDataSeriesCondition(attrBorder);
        }
        attrBorder.setBorderColor(Color.WHITE);
        attrBorder.setBorderStyle(1);
        ChartFactory.setChartFontAttr(plot);

        // Tooltips show the value, then the percent. #.## keeps at most two decimals, so 3.14159
        // shows as 3.14 and 2.0 as 2; #.##% shows 0.1234 as 12.34%.
        AttrContents attrContents = new AttrContents("${VALUE}${PERCENT}");
        plot.setHotTooltipStyle(attrContents);
        attrContents.setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##"));
        attrContents.setPercentFormat(new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%"));

    }

    /**
     * Create 3D pie chart.
     *
     * @return Chart.
     */
    private static Chart createPie3DChart() {
        Pie3DPlot plot = new Pie3DPlot();
        ChartFactory.createPieCondition(plot);
        return new Chart(plot);
    }

    /**
     * Create line chart
     *
     * @param isStack    stack style.
     * @param isShowMark show mark.
     * @param isPercent  percent axis.
     * @return chart created.
     */
    private static Chart createLineChart(boolean isStack, boolean isShowMark, boolean isPercent) {
        LinePlot plot = new LinePlot();
        ConditionCollection defaultAttr = plot.getConditionCollection();
        plot.setStacked(isStack);
        // Without markers, the default conditions go through
        // ChartXMLCompatibleUtils.changeAttrNone with false. With markers, an existing
        // AttrMarkerType is reused or a new one is added, and then it is set to round filled.
        if (!isShowMark) {
            ChartXMLCompatibleUtils.changeAttrNone(defaultAttr, false);
        } else {
            AttrMarkerType attrMarker = (AttrMarkerType) defaultAttr.getDefaultAttr().getExisted(AttrMarkerType.class);
            if (attrMarker == null) {
                attrMarker = new AttrMarkerType();
                defaultAttr.getDefaultAttr().addDataSeriesCondition(attrMarker);
            }
            attrMarker.setMarkerType("RoundFilledMarker");
        }
        // 百分比线
        if (isPercent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new CoreDecimalFormat(new DecimalFormat("#0%"), "#0%"));
        }
        // Line style 5 is applied to the default conditions in every variant, reusing an existing
        // AttrLineStyle when there is one.
        AttrLineStyle attrLine = (AttrLineStyle) defaultAttr.getDefaultAttr().getExisted(AttrLineStyle.class);
        if (attrLine == null) {
            attrLine = new AttrLineStyle();
            defaultAttr.getDefaultAttr().addDataSeriesCondition(attrLine);
        }
        attrLine.setLineStyle(5);

        //字体设置一下
        ChartFactory.setChartFontAttr(plot);

        return new Chart(plot);
    }

    /**
     * Create CUSTOM chart
     *
     * @param isShowDataSheet if show data sheet.
     * @return chart created.
     */
    public static Chart createCustomChart(boolean isShowDataSheet) {
        CustomPlot plot = new CustomPlot();

        // While the data sheet is shown, x-axis labels are turned off and the legend is moved to
        // position 1.
        if (isShowDataSheet) {
            plot.getDataSheet().setVisible(true);
            plot.getxAxis().setShowAxisLabel(false);
            plot.getLegend().setPosition(1);
        }

        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        // Fonts are set first. Next come the series conditions that split series between the two
        // axes, and then the second axis grid style is set to 0.
        createSeriesMap4CustomPlot(plot);
        plot.getSecondAxis().setMainGridStyle(0);
        return new Chart(plot);
    }

    /**
     * Create area chart.
     */
    private static Chart createAreaChart(boolean isStack, boolean isPercent) {
        AreaPlot plot = new AreaPlot();
        ConditionCollection defaultAttr = plot.getConditionCollection();
        // 使用透明度
        AttrAlpha attrAlpha = (AttrAlpha) defaultAttr.getDefaultAttr().getExisted(AttrAlpha.class);
        // Default series get alpha 0.7, reusing an existing AttrAlpha when there is one.
        if (attrAlpha == null) {
            attrAlpha = new AttrAlpha();
            defaultAttr.getDefaultAttr().addDataSeriesCondition(attrAlpha);
        }
        attrAlpha.setAlpha(0.7f);
        plot.setStacked(isStack);
        // 隐藏标记点
        AttrMarkerType attrMarker = (AttrMarkerType) defaultAttr.getDefaultAttr().getExisted(AttrMarkerType.class);
        // NullMarker is added only when no marker condition exists. An existing AttrMarkerType is
        // left as it is, unlike createLineChart, which overwrites it.
        if (attrMarker == null) {
            attrMarker = new AttrMarkerType("NullMarker");
            defaultAttr.getDefaultAttr().addDataSeriesCondition(attrMarker);
        }
        // 百分比线
        if (isPercent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new CoreDecimalFormat(new DecimalFormat("#0%"), "#0%"));
        }
        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    /**
     * Create 3d area chart.
     */
    private static Chart createArea3DChart(boolean isStack, boolean isPercent) {
        // The 3D area plot gets only stacking, the percent axis and fonts; no alpha or marker
        // conditions are touched.
        Area3DPlot plot = new Area3DPlot();
        plot.setStacked(isStack);
        // 百分比线
        if (isPercent) {
            plot.getyAxis().setPercentage(true);
            plot.getyAxis().setFormat(new CoreDecimalFormat(new DecimalFormat("#0%"), "#0%"));
        }
        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    private static Chart createMeterChart() {
        Plot plot = new MeterPlot();
        // The legend, when the meter plot has one, is hidden before fonts are applied.
        if (plot.getLegend() != null) {
            plot.getLegend().setLegendVisible(false);
        }
        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    private static Chart createMeterCustomChart() {
        Plot plot = new MeterCustomPlot();
        if (plot.getLegend() != null) {
            plot.getLegend().setLegendVisible(false);
        }
        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    private static Chart createRangeChart() {
        // The range preset only gets the default fonts.
        RangePlot plot = new RangePlot();
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    public static Chart createGanttChart() {
        Plot plot = new GanttPlot();
        // The y axis gets main grid style 1 in light gray (192, 192, 192).
        Axis axis = plot.getyAxis();
        axis.setMainGridStyle(1);
        axis.setMainGridColor(new Color(192, 192, 192));
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    public static Chart createGisChart(boolean isArea) {
        GisMapPlot plot = new GisMapPlot();
        plot.getHotTooltipStyle().setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##"));
        // isArea is passed straight to setGisType. Unlike most presets here, no fonts are applied.
        plot.setGisType(isArea);
        plot.setHotTooltipStyle(new AttrContents("${ADDRESS}"));
        return new Chart(plot);
    }

    public static Chart create2DDonutChart() {
        // Donut presets keep the plot's own defaults; no fonts or conditions are set.
        Donut2DPlot plot = new Donut2DPlot();
        return new Chart(plot);
    }

    public static Chart create3DDonutChart() {
        Donut3DPlot plot = new Donut3DPlot();
        return new Chart(plot);
    }

    private static Chart createXYScatterChart(boolean isShowLine, boolean isShowPoint) {
        XYScatterPlot plot = new XYScatterPlot();

        // changeAttrNone is called with false when lines are hidden and with true when points are
        // hidden. The preset passes (true, false), so only the second call runs.
        if (!isShowLine) {
            ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(), false);
        }
        if (!isShowPoint) {
            ChartXMLCompatibleUtils.changeAttrNone(plot.getConditionCollection(), true);
        }
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    /**
     * create a bubble chart.
     */
    private static Chart createBubbleChart() {
        BubblePlot plot = new BubblePlot();

        // Same reuse-or-add pattern as the pie border, here with a gray border of style 1.
        AttrBorder attrBorder = (AttrBorder) plot.getConditionCollection().getDefaultAttr().getExisted(AttrBorder.class);
        if (attrBorder == null) {
            attrBorder = new AttrBorder();
            plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(attrBorder);
        }
        attrBorder.setBorderColor(Color.GRAY);
        attrBorder.setBorderStyle(1);

        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    /**
     * Create filled radar chart with marker.
     *
     * @return chart created.
     */
    private static Chart createFilledRadaeChartWithMarker() {
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(true);
        return createRadarChart(plot);
    }

    /**
     * Create filled radar chart without marker.
     *
     * @return chart created.
     */
    private static Chart createFilledRadarChartWithoutMarker() {
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(true);
        // The radar variants without markers add NullMarker directly, without checking for an
        // existing marker, before the shared radar setup runs.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        return createRadarChart(plot);
    }

    /**
     * Create unfilled radar chart with marker.
     *
     * @return chart created.
     */
    private static Chart createUnFilledRadarChartWithMarker() {
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(false);
        return createRadarChart(plot);
    }

    /**
     * Create unfilled radar chart without marker.
     *
     * @return chart created.
     */
    private static Chart createUnFilledRadarChartWithoutMarker() {
        RadarPlot plot = new RadarPlot();
        plot.setIsFilled(false);
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrMarkerType("NullMarker"));
        return createRadarChart(plot);
    }

    // <<<< 以下函数不对外提供
    private static Chart createRadarChart(RadarPlot plot) {
        // Shared radar setup in this order: alpha 0.7 on the default conditions (reusing an
        // existing AttrAlpha), then fonts, then line style 5.
        AttrAlpha attrAlpha = (AttrAlpha) plot.getConditionCollection().getDefaultAttr().getExisted(AttrAlpha.class);
        if (attrAlpha == null) {
            attrAlpha = new AttrAlpha();
            plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(attrAlpha);
        }
        attrAlpha.setAlpha(0.7f);
        ChartFactory.setChartFontAttr(plot);
        //默认的plot attribute
        setDefaultCondition4RadarChart(plot);
        return new Chart(plot);
    }

    public static void setDefaultCondition4RadarChart(Plot plot) {
        // Adds a new AttrLineStyle(5) to the default conditions; unlike most builders here, it
        // does not look up an existing one first.
        plot.getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(5));
    }

    public static Chart createStockChart() {
        // Tooltips show only the value, and the second axis grid style is set to 0 before fonts
        // are applied.
        StockPlot plot = new StockPlot();
        // 设置tooltip样式
        plot.setHotTooltipStyle(new AttrContents("${VALUE}"));

        // 设置右边无网格线
        plot.getSecondAxis().setMainGridStyle(0);

        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        return new Chart(plot);
    }

    /**
     * Gives the inner line plot, when present, line style 5. It then discards the custom plot's
     * existing default conditions by installing a new CustomAttr. Two conditions follow: type 1
     * for the first series on the LEFT axis, and type 2 for the second series on the RIGHT axis.
     */
    public static void createSeriesMap4CustomPlot(CustomPlot plot) {
        ConditionCollection defaultAttr = plot.getConditionCollection();
        // 设置折线图的默认条件属性为默认样式
        if (plot.getLinePlot() != null) {
            plot.getLinePlot().getConditionCollection().getDefaultAttr().addDataSeriesCondition(new AttrLineStyle(5));
        }

        // 重置defaultAttr
        defaultAttr.setDefaultAttr(new CustomAttr());
        // 默认条件0: 第一个系列
        CustomAttr condition = ChartFactory.createCustomAttrWithType(1, 0, "LEFT");
        defaultAttr.addConditionAttr(condition);
        // 默认条件1: 第二个系列
        condition = ChartFactory.createCustomAttrWithType(2, 1, "RIGHT");
        defaultAttr.addConditionAttr(condition);
    }

    public static CustomAttr createCustomAttrWithType(int type, int displayIndex, String displayPos) {
        CustomAttr custom = new CustomAttr(type);
        // Type 2 also gets line style 5 and no markers. Every type gets the axis position given by
        // displayPos.
        if (type == 2) {
            // 点样式不显示
            custom.addDataSeriesCondition(new AttrLineStyle(5));
            AttrMarkerType attrMarkType = new AttrMarkerType("NullMarker");
            custom.addDataSeriesCondition(attrMarkType);
        }
        AttrAxisPosition axisPosition = new AttrAxisPosition(displayPos);
        custom.addDataSeriesCondition(axisPosition);

        ListCondition lc = new ListCondition();
        // Tests ChartConstants.SERIES_INDEX against displayIndex + 1 with operator code 0, so
        // displayIndex 0 targets series number 1 and displayIndex 1 targets series number 2.
        CommonCondition cc = new CommonCondition(ChartConstants.SERIES_INDEX, 0, Integer.valueOf(displayIndex + 1));
        lc.addJoinCondition(0, cc);
        custom.setCondition(lc);
        // The name is the localized Condition_Attributes text plus the same one-based number, e.g.
        // the suffix 2 for displayIndex 1. For the preset combination charts, this text is
        // resolved only once, when the class loads.
        custom.setName(Inter.getLocText("Condition_Attributes") + (displayIndex + 1));
        return custom;
    }

    private static Chart createMapChart() {
        MapPlot plot = new MapPlot();

        //字体设置一下
        ChartFactory.setChartFontAttr(plot);
        // Map tooltips use #.## for values and #.##% for percents, as the pie presets do.
        plot.getHotTooltipStyle().setFormat(new CoreDecimalFormat(new DecimalFormat("#.##"), "#.##"));
        plot.getHotTooltipStyle().setPercentFormat(new CoreDecimalFormat(new DecimalFormat("#.##%"), "#.##%"));
        return new Chart(plot);
    }
}
