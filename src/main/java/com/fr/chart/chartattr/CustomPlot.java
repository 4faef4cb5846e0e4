/*
 * Builds a combination chart in which each data series is drawn by one of four sub-plots: plain
 * bars, stacked bars, lines or stacked areas. The sub-plot is picked by the renderer value of the
 * series' CustomAttr. createPlotGlyph first copies this plot's condition attributes into every
 * sub-plot and lets each one create its own glyph. It then builds the axes, whose left and right
 * value ranges come from scanning every data point and summing stacked renderers per category.
 * Those scans share four transient accumulator fields that are reset for each category, and XML
 * reading maps child tags and an Attr tag's attributes onto the sub-plots and the condition
 * collection.
 */
package com.fr.chart.chartattr;

import com.fr.base.background.ColorBackground;
import com.fr.base.chartdata.ChartData;
import com.fr.chart.base.AttrAxisPosition;
import com.fr.chart.base.AttrColor;
import com.fr.chart.base.AttrLineStyle;
import com.fr.chart.base.AttrMarkerType;
import com.fr.chart.base.ChartConstants;
import com.fr.chart.base.ChartUtils;
import com.fr.chart.chartdata.NormalChartData;
import com.fr.chart.chartglyph.AreaPlotGlyph;
import com.fr.chart.chartglyph.AxisGlyph;
import com.fr.chart.chartglyph.Bar2DPlotGlyph;
import com.fr.chart.chartglyph.ConditionCollection;
import com.fr.chart.chartglyph.CustomAttr;
import com.fr.chart.chartglyph.CustomPlotGlyph;
import com.fr.chart.chartglyph.DataPoint;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.DataSeries4Area;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.LinePlotGlyph;
import com.fr.chart.chartglyph.Marker;
import com.fr.chart.chartglyph.MarkerFactory;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.RectanglePlotGlyph;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class CustomPlot extends CategoryPlot {

	private static final long serialVersionUID = 4202124515267193546L;
	/**
	 * Default series overlap for the plain bar sub-plot when an Attr tag has no
	 * seriesOverlapPercent attribute; the negative value is passed through as it is.
	 */
	private static final double DEFAULT_SEREIS_GAP = -0.15;
	/**
	 * Scale applied to a marker's default size in the legend icon; for example, a marker of size
	 * 10 is drawn at size 6.
	 */
	private static final double  MARKER_SIZE  = 0.6;
	/**
	 * Series names for defaultChartData, one for each row of CUSTOM_VALUES, so the two arrays have
	 * to keep the same length.
	 */
	private static final String[] CUSTOM_SERIES = new String[]{"Rect","Line"};
	private static final String[][] CUSTOM_VALUES = new String[][]{{"4", "7", "6","8","9.5", "9"},{"5", "8", "7","9","9.7", "9.5"}};
	
	/**
	 * Sub-plot for series whose renderer is 1; install4PlotGlyph and
	 * getSeriesIndexConditionCollection both route through these four fields, and clone copies
	 * each of them.
	 */
	private Bar2DPlot	bar2DPlot		= new Bar2DPlot();
	/**
	 * Stacked bar sub-plot, used for renderer 3; install4PlotGlyph forces full series overlap on
	 * its glyph.
	 */
	private Bar2DPlot	bar2DPlotStack		= new Bar2DPlot(true);
	/**
	 * Line sub-plot, shared by renderers 2 and 4; only renderer 4 values are summed when an axis
	 * range is computed.
	 */
	private LinePlot	linePlot		= new LinePlot();
	/**
	 * Area sub-plot for renderers 5 and 6, whose series are built as DataSeries4Area and whose
	 * values are summed per category in the range scans.
	 */
	private AreaPlot	areaPlotStack		= new AreaPlot();
	
	/**
	 * These four fields are per-category scratch values: addValueInRender writes them, both axis
	 * range scans read them, and resteValue zeroes them before each category. Because they are
	 * instance state, the two scans must not interleave.
	 */
	private transient double pointMaxMinValue;// 普通点的maxmin值
	private transient double lineStackMaxMinValue;// 折线堆积的maxmin值
	private transient double barStackMaxMinValue;// 立柱堆积的maxmin值
	private transient double areaStackMaxMinValue;// 面积堆积的maxmin值

	
	public CustomPlot() {
		
		this.setxAxis(new CategoryAxis(3));
		this.setyAxis(new ValueAxis(2));
		this.setSecondAxis(new ValueAxis(4));
		
		// The default attribute has to be a CustomAttr, because every renderer lookup in this
		// class casts the attribute it gets for a series to that type.
		this.getConditionCollection().setDefaultAttr(new CustomAttr());
		
	}
	
	/**
	 * @return 是否支持缩放分类轴
	 */
	public boolean isSupportZoomCategoryAxis() {
		return true;
	}
	
	/**
	 * 设置bar2DPlot
	 * @param bar2DPlot
	 */
	public void setBar2DPlot(Bar2DPlot bar2DPlot) {
		this.bar2DPlot = bar2DPlot;
	}
	
	/**
	 * 返回bar2DPlot
	 * @return bar2DPlot
	 */
	public Bar2DPlot getBar2DPlot(){
		return bar2DPlot;
	}
	
	/**
	 * 设置堆积立柱图
	 * @param bar2DPlotStack
	 */
	public void setBar2DPlotStack(Bar2DPlot bar2DPlotStack) {
		this.bar2DPlotStack = bar2DPlotStack;
	}
	
	public Bar2DPlot getBar2DPlotStack() {
		return this.bar2DPlotStack;
	}

	/**
	 * 设置折线表
	 * @param linePlot 折线表
	 */
	public void setLinePlot(LinePlot linePlot) {
		this.linePlot = linePlot;
	}	

	/**
	 * 返回折线表
	 * @return 折线表
	 */
	public LinePlot getLinePlot(){
		return this.linePlot;
	}
	
	/**
	 * 设置堆积面积图
	 * @param areaPlotStack 堆积面积图
	 */
	public void setAreaPlotStack(AreaPlot areaPlotStack) {
		this.areaPlotStack = areaPlotStack;
	}
	
	
	/**
	 * 返回堆积面积图
	 * @return 堆积面积图
	 */
	public AreaPlot getAreaPlotStack(){
		return this.areaPlotStack;
	}
	
	/**
	 * @return  是否支持数据标签属性
	 */
	public boolean isSupportDataLabelAttr() {
		return false;
	}
	
	/**
	 * @return  获取图标类型名称.
	 */
	public String getPlotName() {
		// The localized combination-chart name gets a data-table prefix when the data sheet is
		// visible.
		String plotName = Inter.getLocText("ChartF-Comb_Chart");
		if(this.getDataSheet().isVisible() && this.getDataSheet().isVisible()){
			plotName = Inter.getLocText(new String[]{"Data","Table"}) + plotName;
		}
        return plotName;
	}
	
	
	/**
	 * Two titles, one for each value axis, shown in the alert line pane.
	 */
	public String[] getAlertLinePaneTitle() {
		return new String[]{"Main_Value_Axis", "Second_Value_Axis"};
	}
	
	
	/**
	 * @param data 图表数据
	 * @return 组合图的PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		// The sub-plot glyphs and series are installed before the axes because installAxisGlyph
		// reads series from plotGlyph when it computes the value ranges.
		CustomPlotGlyph plotGlyph = new CustomPlotGlyph();
		install4PlotGlyph(plotGlyph, data);
		installAxisGlyph(plotGlyph, data);
		return plotGlyph;
	}	
	

	/**
	 * 通过渲染方式获取series
	 * @param serialIndex 第n条序列.
	 * @return  构造好的序列.
	 */
	protected DataSeries createDataSeries(int serialIndex) {
		/*
		 * 面积特殊处理.
		 * */
		CustomAttr attr = (CustomAttr)this.getConditionCollection().getAttrBySeriesIndex(serialIndex);
		// Renderers 5 and 6 are the ones routed to areaPlotStack, so their series need the area
		// variant; every other renderer gets a plain DataSeries.
		if (attr.getRenderer() == 5  || 6 ==  attr.getRenderer()){
			return new DataSeries4Area(serialIndex);
		}
		return new DataSeries(serialIndex);
	}

	/**
	 * 安装每个子表的glyph
	 * @param plotGlyph 组合图的父级glyph
	 * @param data 数据数据
	 */
	public void install4PlotGlyph(CustomPlotGlyph plotGlyph, ChartData data){
		// Each sub-plot receives this plot's conditions before it builds its glyph, so all four
		// glyphs resolve series attributes from the same rules.
		this.addCondition4EveryTypeInCustom(bar2DPlot);
		this.addCondition4EveryTypeInCustom(bar2DPlotStack);
		this.addCondition4EveryTypeInCustom(linePlot);
		this.addCondition4EveryTypeInCustom(areaPlotStack);
		
		// The parent installs the shared series and settings on the combined glyph. The four
		// sub-glyphs are then created from the same data and all take this plot's fill style,
		// while only the two bar glyphs also take its plot style.
		super.install4PlotGlyph(plotGlyph, data);
		
		Bar2DPlotGlyph bar2DPlotGlyph = (Bar2DPlotGlyph)bar2DPlot.createPlotGlyph(data);
		bar2DPlotGlyph.setPlotFillStyle(getPlotFillStyle());
		bar2DPlotGlyph.setPlotStyle(getPlotStyle());
		plotGlyph.setBar2DPlotGlyph(bar2DPlotGlyph);
		
		/*
		 * 堆积立柱的序列完全重合
		 * */
		Bar2DPlotGlyph bar2DPlotGlyphStack = (Bar2DPlotGlyph)bar2DPlotStack.createPlotGlyph(data);
		bar2DPlotGlyphStack.setPlotFillStyle(getPlotFillStyle());
		bar2DPlotGlyphStack.setSeriesOverlapPercent(1);
		bar2DPlotGlyphStack.setPlotStyle(getPlotStyle());
		plotGlyph.setBar2DPlotGlyphStack(bar2DPlotGlyphStack);
		
		
		LinePlotGlyph linePlotGlyph = (LinePlotGlyph)linePlot.createPlotGlyph(data);
		linePlotGlyph.setPlotFillStyle(getPlotFillStyle());
		plotGlyph.setLinePlotGlyph(linePlotGlyph);
		
		AreaPlotGlyph stackAreaPlotGlyph = (AreaPlotGlyph)areaPlotStack.createPlotGlyph(data);
		stackAreaPlotGlyph.setPlotFillStyle(getPlotFillStyle());
		plotGlyph.setAreaPlotGlyphStack(stackAreaPlotGlyph);
	}
	
	/**
	 * 将组合图的Condition辐射到每一个单图上
	 */
	private void addCondition4EveryTypeInCustom(Plot plot){
		// Clearing first keeps repeated installs from adding the attributes again. The child ends
		// up holding the parent's condition attributes in the parent's order, as the objects the
		// parent returns.
		ConditionCollection parentCon = this.getConditionCollection();
		ConditionCollection con = plot.getConditionCollection();
		con.clearConditionAttr();
		for(int i = 0, size = parentCon.getConditionAttrSize(); i < size; i++){
			con.addConditionAttr(parentCon.getConditionAttr(i));
		}
	}
	
	/**
	 * Returns the condition collection of the sub-plot that draws the series, chosen by its
	 * renderer: 1 bar, 3 stacked bar, 5 or 6 stacked area, 2 or 4 line. Any other renderer falls
	 * back to this plot's own collection.
	 */
	protected ConditionCollection getSeriesIndexConditionCollection(int serise){
		int renderer = ((CustomAttr)this.getConditionCollection().getAttrBySeriesIndex(serise)).getRenderer();
		if(renderer == 1){
			return bar2DPlot.getConditionCollection();
		}else if(renderer == 3){
			return bar2DPlotStack.getConditionCollection();
		}else if(renderer == 5 || renderer == 6){
			return areaPlotStack.getConditionCollection();
		}else if(renderer == 2 || renderer == 4){
			return linePlot.getConditionCollection();
		}
		
		return this.getConditionCollection();
	}
	
	private void installAxisGlyph(CustomPlotGlyph plotGlyph, ChartData data) {
		// The x-axis glyph is set on plotGlyph before the ranges below are computed, because both
		// scans test each point's category against plotGlyph's x-axis glyph.
		AxisGlyph xAxisGlyph = this.getxAxis().createAxisGlyph(data);
		plotGlyph.setxAxisGlyph(xAxisGlyph);
		xAxisGlyph.setAxisType("xAxis");		
		xAxisGlyph.setDrawBetweenTick(true);
		
		AxisGlyph yAxisGlyph = this.getyAxis().createAxisGlyph(data);
		plotGlyph.setyAxisGlyph(yAxisGlyph);
		yAxisGlyph.setAxisType("yAxis");
		// Java evaluates the min argument before the max argument. Both scans reuse the shared
		// accumulators but reset them per category, so their totals never mix.
		yAxisGlyph.initMinMaxValue(getAxisMinValueFromData(data, "LEFT", yAxisGlyph.isLog(), plotGlyph),
														getAxisMaxValueFromData(data, "LEFT", plotGlyph));
				
		// When no second axis is used, no range is computed for points positioned RIGHT, and the
		// left-axis scans skip those points.
		if(this.isUseSecondAxis()) {
			AxisGlyph secondAxisGlyph = this.getSecondAxis().createAxisGlyph(data);
			plotGlyph.setSecondAxisGlyph(secondAxisGlyph);
			secondAxisGlyph.setAxisType("secondAxis");
			secondAxisGlyph.initMinMaxValue(getAxisMinValueFromData(data, "RIGHT", secondAxisGlyph.isLog(), plotGlyph),
																	getAxisMaxValueFromData(data, "RIGHT", plotGlyph));
		}
		// Called last, once the x, y and optional second axis glyphs are all installed on
		// plotGlyph.
		plotGlyph.axisExtendsMaxMinValueWithTrendLine(plotGlyph.getxAxisGlyph());
	}
		
	public boolean matchPlotType(Plot plot) {
		return plot instanceof CustomPlot;
	}
	
	/**
	 * 从数据中获取所有序列的最小值
	 * from: 坐标轴位置, LEFT或RIGHT
	 */
	private double getAxisMinValueFromData(ChartData data, String from, boolean isLog, RectanglePlotGlyph rectanglePlotGlyph){

		// For each category, the negative contributions of points on the requested axis are
		// combined: renderers 3, 4 and 5 or 6 each add into their own sum, and any other renderer
		// keeps the smallest value. Example, non-log: one category with renderer 3 values -2 and
		// -3 and renderer 1 value -4 gives a bar stack of -5 and a point minimum of -4, so the
		// category yields -5.
		NormalChartData normalChartData = (NormalChartData)data;
		// Because the result starts at 0, a linear axis never starts above zero, even when all the
		// data is positive.
		double minValue = 0;
		double baseValue = 0;
		double numValue = 0;
		
		// On a log axis only values below 1 count, and the result is the smallest of them; the
		// stack sums are not used. If no value qualifies, minValue stays Double.MAX_VALUE and
		// becomes 1 at the end.
		if(isLog){
			minValue = Double.MAX_VALUE;
			baseValue = 1;
		}
		
		for(int cate = 0; cate < normalChartData.getCategoryLabelCount(); cate++) {
			
			resteValue(isLog);
			
			for(int series = 0; series < normalChartData.getSeriesCount(); series++) {
				
				if(normalChartData.getValueAt(series, cate) == null){// 该序列下没有值
					continue;
				}
				
				numValue = normalChartData.getValueAt(series, cate).doubleValue();
				
				CustomAttr attr = (CustomAttr)getConditionCollection().getAttrBySeriesIndex(series);
				DataSeries ds = rectanglePlotGlyph.getSeries(series);
				DataPoint dataPoint = ds.getDataPoint(cate);
				// Points whose category isInCategoryField rejects for the x-axis glyph are left
				// out of the range.
				if(!isInCategoryField(rectanglePlotGlyph.getxAxisGlyph(), dataPoint.getCategoryName())) {
					continue;
				}
				
				// The axis position is resolved per data point through the condition collection,
				// and only points whose position string equals from are counted.
				AttrAxisPosition axisPosition = (AttrAxisPosition)getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, ds.getDataPoint(cate), ChartConstants.NULL_COLORS);
				
				if(numValue < baseValue && ComparatorUtils.equals(axisPosition.getAxisPosition(), from)){
					
					addValueInRender(attr.getRenderer(), false, numValue);
					minValue = (isLog && numValue < baseValue && minValue > numValue)
									? numValue 
									: minValue;
				}
				
			}
			
			// The category's result is the lowest of the four accumulators, each of which starts
			// at 0 for the category.
			if(!isLog){
				double max = Math.min(lineStackMaxMinValue, barStackMaxMinValue);
				max = Math.min(areaStackMaxMinValue, max);
				max = Math.min(pointMaxMinValue, max);
				minValue = Math.min(minValue, max);
			}
		}
		if(minValue == Double.MAX_VALUE){
			minValue = 1;
		}
		return minValue;
	}
	
	/**
	 * 从数据中获取所有序列的最大值
	 * from: 坐标轴位置, LEFT或RIGHT
	 */
	private double getAxisMaxValueFromData(ChartData data,String from, RectanglePlotGlyph rectanglePlotGlyph){
		// Mirrors the minimum scan for values of 0 or more: stacked renderers sum per category,
		// the others keep their largest value, and the result is the largest over all categories,
		// never below 0. Example: renderer 4 values 3 and 5 give 8 and a renderer 1 value of 6
		// gives 6, so that category yields 8.
		NormalChartData normalChartData = (NormalChartData)data;
		double maxValue = 0;
		double numValue = 0;
		
		for(int cate = 0; cate < normalChartData.getCategoryLabelCount(); cate++) {
			resteValue(false);
			
			for(int series = 0; series < normalChartData.getSeriesCount(); series++) {
				
				if(normalChartData.getValueAt(series, cate) == null){
					continue;
				}
				
				numValue = normalChartData.getValueAt(series, cate).doubleValue();		
				CustomAttr attr = (CustomAttr)getConditionCollection().getAttrBySeriesIndex(series);
				DataSeries ds = rectanglePlotGlyph.getSeries(series);
				DataPoint dataPoint = ds.getDataPoint(cate);
				if(!isInCategoryField(rectanglePlotGlyph.getxAxisGlyph(), dataPoint.getCategoryName())) {
					continue;
				}
				
				AttrAxisPosition axisPosition = (AttrAxisPosition)getConditionCollection().getDataSeriesCondition(AttrAxisPosition.class, ds.getDataPoint(cate), ChartConstants.NULL_COLORS);
				
				if(numValue >= 0 && ComparatorUtils.equals(axisPosition.getAxisPosition(), from)) {
					
					addValueInRender(attr.getRenderer(), true, numValue);
			
				}
			
			}
			
			double max = Math.max(lineStackMaxMinValue, barStackMaxMinValue);
			max = Math.max(areaStackMaxMinValue, max);
			max = Math.max(pointMaxMinValue, max);
			maxValue = Math.max(maxValue, max);
		}	
		// A flat range is given a span of 10; with no qualifying data both scans return 0, so the
		// max becomes 10. Recomputing the minimum here with isLog false rewrites the shared
		// accumulators.
		if(maxValue == getAxisMinValueFromData(normalChartData, from, false, rectanglePlotGlyph)){
			maxValue += 10;
		}
		
		return maxValue;
	
	}
	
	/**
	 * 从每条序列的值累加到总值
	 * @param isMax 是否是最大值之和, 如果不是就是最小值
	 */
	private void addValueInRender(int renderer, boolean isMax, double numValue){
		// Renderers 4, 3 and 5 or 6 add into separate sums, so each stack type is measured on its
		// own. Every other renderer contributes only its most extreme value, in the direction
		// isMax selects.
		if(renderer == 4){
			lineStackMaxMinValue += numValue;
		}else if(renderer == 3){
        	barStackMaxMinValue += numValue;
        }else if(renderer == 6 || renderer == 5){
        	areaStackMaxMinValue += numValue;
		}else{
			if(isMax){
				pointMaxMinValue = Math.max(pointMaxMinValue, numValue);
			}else{
				pointMaxMinValue = Math.min(pointMaxMinValue, numValue);
			}
		}
	}
	
	/**
	 * 重置各值
	 */
	private void resteValue(boolean isLog){
		// Zero is the neutral start for the sums and for the linear extreme; a log scan starts the
		// point value at 1, matching baseValue in the minimum scan.
		pointMaxMinValue = 0;
		lineStackMaxMinValue = 0;
		barStackMaxMinValue = 0;
		areaStackMaxMinValue = 0;
		
		if(isLog){
			pointMaxMinValue = 1;
		}
	}
	

	
	/**
	 * 获取组合图的图例类型, 对应每个图例项相应的Glyph对象
	 * @param ds 图例项对应的序列
	 * @param plotTypes 序列颜色
	 * @return 相应的Glyph对象
	 */
	protected LineMarkerIcon getLegendMarkerIcon(DataSeries ds, Color[] plotTypes) {
		// Only renderers 2 and 4, which the line sub-plot draws, get a line style, series color
		// and marker in their icon; any other renderer reaches dealCondition with the icon exactly
		// as it was created.
		LineMarkerIcon cmi = new LineMarkerIcon();
		
		CustomAttr attr = (CustomAttr)getConditionCollection().getAttrByResult(ds);
		
		if(attr.getRenderer() == 2 || attr.getRenderer() == 4){
			
			AttrColor ca = (AttrColor)this.getConditionCollection().getDataSeriesCondition(AttrColor.class, ds, plotTypes);
			
			AttrLineStyle als = (AttrLineStyle)this.getConditionCollection().getDataSeriesCondition(AttrLineStyle.class, ds, plotTypes);
			cmi.setLineStyle(als.getLineStyle());
			
			cmi.setBackground(ColorBackground.getInstance(ca.getSeriesColor()));
			
			AttrMarkerType amt = (AttrMarkerType)this.getConditionCollection().getDataSeriesCondition(AttrMarkerType.class, ds, plotTypes);
			Marker marker = MarkerFactory.createMarker(amt.getMarkerType());
			// The legend marker is shrunk to MARKER_SIZE times the default size of its marker
			// type.
			marker.setSize(marker.getSize() * MARKER_SIZE);
			marker.setBackground(ColorBackground.getInstance(ca.getSeriesColor()));
			cmi.setMarker(marker);
			
		}
		
		dealCondition(cmi, ds, plotTypes);
		
		return cmi;
	}
	
	/**
	 * 清空条件属性并重建组合图的序列映射
	 * @param axis 图表
	 */
	public void clearConditionAttrAndRenewLegend(Plot axis) {
		// After the parent clears the attributes, ChartFactory rebuilds this plot's series map.
		super.clearConditionAttrAndRenewLegend(axis);
		ChartFactory.createSeriesMap4CustomPlot(this);
	}
	
	/*
	 * 返回默认的图表数据.
	 * @return 数据集.
	 */
	public ChartData defaultChartData() {
        // Category labels are dates when the x-axis is a date axis and strings otherwise; the
        // series names and values are the same in both cases.
        return ((CategoryAxis)(getxAxis())).isDate() ? 
        		new NormalChartData(ChartUtils.LONG_CATEGORY_DATE, CUSTOM_SERIES, CUSTOM_VALUES) :
        			new NormalChartData(ChartUtils.LONG_CATEGORY_STRING, CUSTOM_SERIES, CUSTOM_VALUES);
	}
	
	/**
	 * 读取 Plot XML 属性
	 * 
	 * @param reader  XML阅读器
	 * 
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// Each child node is offered to comXML after the parent has read it.
		if(reader.isChildNode()) {
			comXML(reader);
		}
	}
	
	private void comXML(XMLableReader reader) {
		String attr = reader.getTagName();    
		if (ComparatorUtils.equals(attr,"CustomLine")) {
			reader.readXMLObject(new LinePlot());
		} else if (ComparatorUtils.equals(attr,"CustomAreaStack")) {
			reader.readXMLObject(new AreaPlot());   
		} else if (ComparatorUtils.equals(attr,"CustomBar")) {
			reader.readXMLObject(new Bar2DPlot());   
		} else if (ComparatorUtils.equals(attr,"CustomBarStack")) {
			reader.readXMLObject(new Bar2DPlot());  
		} else if (ComparatorUtils.equals(attr,"CustomLineStack")) {
			reader.readXMLObject(new AreaPlot());      
		} else if (ComparatorUtils.equals(attr,"CustomArea")) {
			reader.readXMLObject(new LinePlot());  
		} else if (ComparatorUtils.equals(attr, "Attr")) {
			//是否显示折线;
			if (!reader.getAttrAsBoolean("isShowLine", true)) {
				// A false isShowLine or isShowLine_stack calls changeAttrNone with true, and a
				// false isShowMarker or isShowMarker_stack calls it with false; all four act on
				// the same shared condition collection.
				ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);					
			}
			//是否显示点;
			if (!reader.getAttrAsBoolean("isShowMarker", true)) {
				ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);										
			}	
			//设置缺失值断开
			getLinePlot().setNullValueBreak(reader.getAttrAsBoolean("isLineNullValueBreak" , true));
			//立柱宽度
			getBar2DPlot().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent", 1.0));
			//序列宽度
			getBar2DPlot().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent", DEFAULT_SEREIS_GAP));			
			//是否3D模式显示
			getBar2DPlot().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D", true));
			//是否显示折线_stack;
			if (!reader.getAttrAsBoolean("isShowLine_stack", true)) {
				ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), true);					
			}				
			//是否显示点_stack;
			if (!reader.getAttrAsBoolean("isShowMarker_stack", true)) {
				ChartXMLCompatibleUtils.changeAttrNone(getConditionCollection(), false);										
			}				
			//是否3D模式显示_stack			
			getBar2DPlotStack().setSimulation3D(reader.getAttrAsBoolean("isSimulation3D_stack",true));
			//立柱宽度_stack
			getBar2DPlotStack().setCategoryIntervalPercent(reader.getAttrAsDouble("categoryIntervalPercent_stack",1.0));
			
			// The stacked bar overlap defaults to 1, the same value install4PlotGlyph sets on its
			// glyph.
			getBar2DPlotStack().setSeriesOverlapPercent(reader.getAttrAsDouble("seriesOverlapPercent_stack",1.0));
			
			// Both curve flags default to false when the attribute is absent.
			getAreaPlotStack().setCurve(reader.getAttrAsBoolean("isCurveAreaStack", false));
			getLinePlot().setCurve(reader.getAttrAsBoolean("isCurveLine", false));
		}
	}
	
	/**
	 * 写入XML属性
	 *
	 * @param  writer XML输出流
	 *
	 */
	public void writeXML(XMLPrintWriter writer) {
		// The combination plot is written inside a CategoryPlot tag whose content is whatever the
		// parent's writeXML emits.
		writer.startTAG("CategoryPlot");
		super.writeXML(writer);	
		writer.end();
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof CustomPlot) {
			// Beyond the type check, the parent class decides equality.
			return super.equals(obj);
		}
		return false;
	}
	
	/**
	 * 克隆.
	 * @return 一个副本.
	 */
	public Object clone() throws CloneNotSupportedException {
		// Each non-null sub-plot is cloned, so the copy holds its own sub-plot objects rather than
		// the source object's.
		CustomPlot customPlot = (CustomPlot) super.clone();
		if (linePlot != null) {
			customPlot.linePlot = (LinePlot) linePlot.clone();
		}
		if (areaPlotStack != null) {
			customPlot.areaPlotStack = (AreaPlot) areaPlotStack.clone();
		}
		if (bar2DPlot != null) {
			customPlot.bar2DPlot = (Bar2DPlot) bar2DPlot.clone();
		}
		if (bar2DPlotStack != null) {
			customPlot.bar2DPlotStack = (Bar2DPlot) bar2DPlotStack.clone();
		}
		return customPlot;
	}		
}
