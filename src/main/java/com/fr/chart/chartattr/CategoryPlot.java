/*
 * Sets up a plot with a category x axis, a value y axis on the left and a value second axis on the
 * right, and works out the y axis ranges from the data when glyphs are installed. installAxisGlyph
 * builds the x glyph first, because every min and max scan uses it to skip categories outside a
 * date axis range. The scans pick stacked or non-stacked rules from isStacked and read percentage
 * stacking from the y axis. The data passed in must be NormalChartData, since each scan casts to
 * it. The stacked flag is persisted in a CateAttr XML element.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.ChartBaseUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.CategoryPlotGlyph;
import com.fr.chart.chartglyph.DateAxisGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;
import java.util.Date;

/**
 * 分类数据图通用父类
 */
public abstract class CategoryPlot extends RectanglePlot {

    private static final long serialVersionUID = 6344220409249871761L;

    public static final double GAP_BETWEEN_PLOTS = 1;

    public static final String XML_TAG = "CategoryPlot";

    /**
     * Chooses the stacked min and max scans, is copied to the plot glyph, and takes part in
     * match4GUI, equals and the XML form.
     */
    protected boolean isStacked = false;// 默认非堆积


    public CategoryPlot() {
        super();
        this.setxAxis(new CategoryAxis());
        this.setyAxis(new ValueAxis());
        // 次轴位于右侧
        this.setSecondAxis(new ValueAxis(4));
    }

    /**
     * The stacked flag is pushed after the superclass install, so the glyph receives this plot's
     * setting.
     */
    public void install4PlotGlyph(CategoryPlotGlyph plotGlyph, ChartData data) {
        super.install4PlotGlyph(plotGlyph, data);
        plotGlyph.setStacked(isStacked);
    }

    /**
     * The x glyph must exist before either y range is computed, because the scans ask it whether
     * each category falls inside its range.
     */
    public void installAxisGlyph(CategoryPlotGlyph doPlotGlyph, ChartData data) {

        //设置X轴glyph
        AxisGlyph xAxisGlyph = this.getxAxis().createAxisGlyph(data);
        doPlotGlyph.setxAxisGlyph(xAxisGlyph);
        xAxisGlyph.setAxisType("xAxis");
        doPlotGlyph.axisExtendsMaxMinValueWithTrendLine(xAxisGlyph);
        // 设置Y轴Glyph
        AxisGlyph yAxisGlyph = this.getyAxis().createAxisGlyph(data);
        doPlotGlyph.setyAxisGlyph(yAxisGlyph);
        yAxisGlyph.setAxisType("yAxis");

        // The min ignores each series' axis position and uses this glyph's log flag, while the max
        // counts only series assigned to "LEFT".
        yAxisGlyph.initMinMaxValue(
                getMinValueFromData(data, yAxisGlyph.isLog(), xAxisGlyph),
                this.getMaxValueFromData(data, "LEFT", xAxisGlyph)
        );

        // 设置第二Y轴(次轴)Glyph
        if (this.isUseSecondAxis()) {
            // Built only when the second axis is in use; its max counts only series assigned to
            // "RIGHT".
            AxisGlyph secondAxisGlyph = this.getSecondAxis().createAxisGlyph(data);
            doPlotGlyph.setSecondAxisGlyph(secondAxisGlyph);
            secondAxisGlyph.setAxisType("secondAxis");
            secondAxisGlyph.initMinMaxValue(
                    getMinValueFromData(data, secondAxisGlyph.isLog(), xAxisGlyph),
                    this.getMaxValueFromData(data, "RIGHT", xAxisGlyph)
            );
        }
        // The superclass step runs last, after all axis glyphs have been set on the plot glyph.
        super.installAxisGlyph(doPlotGlyph, data);
    }

    /**
     * 是否为堆积图
     */
    public boolean isStacked() {
        return isStacked;
    }

    /**
     * 设置是否为堆积图
     */
    public void setStacked(boolean isStacked) {
        this.isStacked = isStacked;
    }
    
    /**
     * 是否支持坐标轴反转
     * @return 都支持返回true
     */
    public boolean isSupportAxisReverse() {
    	 return true;
    }

    /**
     * 取得分类图在指定坐标轴位置上的最大值
     */
    public double getMaxValueFromData(ChartData data, String style, AxisGlyph xAxisGlyph) {
        // style is an axis position string ("LEFT" or "RIGHT") that is matched against each
        // series' AttrAxisPosition.
        if (this.isStacked) {
            return getMaxValue4Stack(data, style, xAxisGlyph);
        } else {
            return getMaxValue4Normal(data, style, xAxisGlyph);
        }

    }

    /**
     * 非堆积图的最大值
     */
    private double getMaxValue4Normal(ChartData chartData, String style, AxisGlyph xAxisGlyph) {

        NormalChartData data = (NormalChartData) chartData;
        // Starting at 0 keeps the max at or above zero, so data with only negative values yields
        // 0.
        double max = 0;

        for (int categoryIndex = 0; categoryIndex < data.getCategoryLabelCount(); categoryIndex++) {
            // When the category is out of range, the inner loop condition fails at once and the
            // category adds nothing.
            boolean contains = isInCategoryField(xAxisGlyph, data.getCategoryOriginalLabel(categoryIndex));

            for (int seriesIndex = 0; seriesIndex < data.getSeriesCount() && contains; seriesIndex++) {
                Number valueNumber = data.getValueAt(seriesIndex, categoryIndex);
                if (valueNumber == null) {
                    continue;
                }
                // The axis position is looked up per series, so one category can feed both the
                // left and the right axis.
                AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection()
                        .getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
                if (valueNumber.doubleValue() > max &&
                        ComparatorUtils.equals(attr.getAxisPosition(), style)) {
                    max = valueNumber.doubleValue();
                }
            }
        }

        // 最大值与最小值相同时, 最大值加10
        if(getMinValueFromData(data, false, xAxisGlyph) == max) {
            return max + 10;
        }

        return max;
    }

    /**
     * 堆积图的最大值
     */
    private double getMaxValue4Stack(ChartData chartData, String style, AxisGlyph xAxisGlyph) {

        NormalChartData data = (NormalChartData) chartData;

        // For each category, non-negative values of matching series are summed and the largest sum
        // wins. Values 3, 5 and -2 on LEFT give a sum of 8.
        double max = 0;
        double maxWithPercentage = 0;        // 选择了百分比堆积的最大比例值
        for (int categoryIndex = 0; categoryIndex < data.getCategoryLabelCount(); categoryIndex++) {
            double temp = 0;
            boolean contains = isInCategoryField(xAxisGlyph, data.getCategoryOriginalLabel(categoryIndex));

            for (int seriesIndex = 0; seriesIndex < data.getSeriesCount() && contains; seriesIndex++) {
                Number valueNumber = data.getValueAt(seriesIndex, categoryIndex);
                AttrAxisPosition attr = (AttrAxisPosition) getConditionCollection()
                        .getDataSeriesCondition(AttrAxisPosition.class, seriesIndex);
                if (valueNumber != null && valueNumber.doubleValue() >= 0 &&
                        ComparatorUtils.equals(attr.getAxisPosition(), style)) {
                    temp += valueNumber.doubleValue();
                }
            }
            max = temp > max ? temp : max; // 这是获取整体上的最大值
            // Percentage stacking tracks the largest share of a category's absolute total instead
            // of the raw sum.
            if(contains && this.getyAxis().isPercentage()){
                // 对于选择了百分比堆积的图表，需要获取对应的最大值
                maxWithPercentage = getMinMaxValue(maxWithPercentage, categoryIndex, data, true, temp);
            }
        }
        // The percentage result is returned before the equal-min check, so it never gets the +10
        // adjustment.
        if (this.getyAxis().isPercentage()) {
            return maxWithPercentage;
        }

        // 最大值与最小值相同时, 最大值加10
        if(getMinValueFromData(data, false, xAxisGlyph) == max) {
            return max + 10;
        }

        return max;
    }

    /**
     * 取得分类图的最小值
     */
    private double getMinValueFromData(ChartData data, boolean isLog, AxisGlyph xAxisGlyph) {
        if (this.isStacked) {
            return getMinValue4Stack(data, isLog, xAxisGlyph);
        } else {
            return getMinValue4Normal(data, isLog, xAxisGlyph);
        }
    }

    /**
     * 非堆积图的最小值
     */
    private double getMinValue4Normal(ChartData chartData, boolean isLog, AxisGlyph xAxisGlyph) {
        // A linear axis starts at 0, so its min never goes above zero. A log axis starts at
        // Double.MAX_VALUE and only accepts positive values.
        double min = 0.0D;
        NormalChartData data = (NormalChartData) chartData;

        if (isLog) {
            min = Double.MAX_VALUE;
        }

        for (int categoryIndex = 0; categoryIndex < data.getCategoryLabelCount(); categoryIndex++) {
            boolean contains = isInCategoryField(xAxisGlyph, data.getCategoryOriginalLabel(categoryIndex));

            for (int seriesIndex = 0; seriesIndex < data.getSeriesCount() && contains; seriesIndex++) {
                Number valueNumber = data.getValueAt(seriesIndex, categoryIndex);
                if (valueNumber == null) {
                    continue;
                }

                if (isLog) {
                    min = valueNumber.doubleValue() < min && valueNumber.doubleValue() > 0.0D ? valueNumber.doubleValue() : min;
                } else {
                    min = valueNumber.doubleValue() < min ? valueNumber.doubleValue() : min;
                }
            }
        }

        // 对数轴没有找到正值时取1
        if (min == Double.MAX_VALUE) {
            // A linear axis cannot reach this case, because its min starts at 0 and only
            // decreases.
            min = 1;
        }


        return min;
    }

    /**
     * 堆积图的最小值
     */
    private double getMinValue4Stack(ChartData chartData, boolean isLog, AxisGlyph xAxisGlyph) {
        // Zero and negative values are summed per category, and positive values matter only on a
        // log axis. Values -2, -3 and 4 on a linear axis give a min of -5.
        double min = 0.0D;
        NormalChartData data = (NormalChartData) chartData;
        // Starts at 0, so the percentage min is never above zero.
        double minWithPercentage = 0; // 根据最大值类似处理

        if (isLog) {
            min = Double.MAX_VALUE;
        }

        for (int categoryIndex = 0; categoryIndex < data.getCategoryLabelCount(); categoryIndex++) {
            double temp = 0;
            boolean contains = isInCategoryField(xAxisGlyph, data.getCategoryOriginalLabel(categoryIndex));

            for (int seriesIndex = 0; seriesIndex < data.getSeriesCount() && contains; seriesIndex++) {
                Number valueNumber = data.getValueAt(seriesIndex, categoryIndex);
                if (valueNumber == null) {
                    continue;
                }
                if (valueNumber.doubleValue() <= 0.0D) {
                    temp += valueNumber.doubleValue();
                } else if (isLog) {
                    min = valueNumber.doubleValue() < min ? valueNumber.doubleValue() : min;
                }
            }

            // On a linear axis the most negative stack sum becomes the min. On a log axis the
            // summed negatives are not used.
            if (!isLog) {
                min = temp < min ? temp : min;
            }

            if(contains && this.getyAxis().isPercentage()){
                // temp holds only this category's negative sum, so the share comes out at or below
                // zero.
                minWithPercentage = getMinMaxValue(minWithPercentage, categoryIndex, data, false, temp);
            }

        }

        if (this.getyAxis().isPercentage()) {
            return minWithPercentage;
        }

        if (min == Double.MAX_VALUE) {
            min = 1;
        }

        return min;
    }

    /**
     * Only a date axis filters. Categories are kept when the axis is not a date axis or the label
     * does not convert to a date.
     */
    protected boolean isInCategoryField(AxisGlyph xAxisGlyph, Object categoryValue) {
        if (xAxisGlyph instanceof DateAxisGlyph) {
            double xMin = xAxisGlyph.getMinValue();
            double xMax = xAxisGlyph.getMaxValue();
            Date date = DateUtils.object2Date(categoryValue, true);
            if (date != null) {
                // The date is mapped to the axis' numeric scale by its main type, then checked
                // against the glyph's inclusive min and max.
                double dateInt = ChartBaseUtils.date2Int(date, ((DateAxisGlyph)(xAxisGlyph)).getMainType());
                if (dateInt < xMin || dateInt > xMax) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Divides a category's stack sum by the sum of absolute values of every series in it, whatever
     * their axis position. For 3, 5 and -2 the total is 10, so a max sum of 8 gives 0.8 and a min
     * sum of -2 gives -0.2.
     */
    private double getMinMaxValue(double set, int categoryIndex, ChartData chartData, boolean isMax, double temp){
        double percentage;
        NormalChartData data = (NormalChartData) chartData;
        if(this.getyAxis().isPercentage()){
            double tempAbs = 0;
            for (int seriesIndex = 0, seriesCount = data.getSeriesCount(); seriesIndex < seriesCount; seriesIndex++) {
                Number valueNumber = data.getValueAt(seriesIndex, categoryIndex);
                if (valueNumber == null) {
                    continue;
                }
                tempAbs += Math.abs(valueNumber.doubleValue());
            }
            // When all values are null or zero, this is 0/0 and gives NaN. Both comparisons are
            // then false, so set is returned unchanged.
            percentage = temp / tempAbs;
            if(isMax){
                set = percentage > set ? percentage : set;
            }else{
                set = percentage < set ? percentage : set;
            }
        }
        return set;
    }

    /**
     * 是否等价
     *
     * @param ob 被比较对象
     * @return 如果等价，返回true
     */
    public boolean match4GUI(Plot ob) {
        if (ob instanceof CategoryPlot) {
            // Two plots match only if their stacked flags and y axis percentage flags also agree.
            boolean percentage = ((CategoryPlot) ob).getyAxis().isPercentage();
            return super.match4GUI(ob) &&
                    (this.isStacked == ((CategoryPlot) ob).isStacked) &&
                    (this.getyAxis().isPercentage() == percentage);
        }
        return false;
    }

    /**
     * 支持数据表
     * */
    public boolean isSupportDataSheet(){
        return true;
    }
    
    /**
     * 读取属性集合
     *
     * @param reader XMLAbleReader
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // isStacked defaults to false when absent. bgColor is read only when bgStagger is
            // true, and defaults to black.
            if ("CateAttr".equals(tagName)) {
                this.setStacked(reader.getAttrAsBoolean("isStacked", false));
                boolean staggerAxes = reader.getAttrAsBoolean("bgStagger", false);
                if (staggerAxes) {
                    Color bgColor = reader.getAttrAsColor("bgColor", Color.black);
                    setVerticalIntervalBackgroundColor(bgColor);
                }
            }
        }
    }
    
    
    /**
     * 写属性
     *
     * @param writer XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Only isStacked is written, and readXML reads it back from the same CateAttr tag.
        writer.startTAG("CateAttr").attr("isStacked", this.isStacked);
        writer.end();
    }
    
    /**
     * 克隆
     *
     * @return  结果
     * @throws CloneNotSupportedException 错误时抛出
     */
    public Object clone() throws CloneNotSupportedException {
        return (CategoryPlot) super.clone();
    }
    
    /**
     * 等于
     *
     * @return 相等
     */
    public boolean equals(Object o) {
    	if (!(o instanceof CategoryPlot)) {
            return false;
        }
    	// The y axis percentage flag is not compared here, unlike in match4GUI.
    	return super.equals(o) && (((CategoryPlot) o).isStacked() == this.isStacked);
    }
}
