/*
 * Three-dimensional donut plot that adds a depth and a viewing Projection to the inherited donut
 * behavior. install4PlotGlyph sets the series gap, category gap and inner radius before the parent
 * installs the glyph, then passes depth and projection to the Donut3DPlotGlyph. Depth and
 * projection are read from and written to XML as child tags and compared in equals, and clone
 * copies the projection.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.Donut3DPlotGlyph;
import com.fr.chart.chartglyph.LineMarkerIcon;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.chart.chartglyph.Projection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

/**
 * 3D圆环图
 */
public class Donut3DPlot extends DonutPlot {
	/**
	 * Glyph depth; it is 20 unless an XML Depth tag supplies another value.
	 */
	private int depth = 20;
	private Projection projection;
	
	public Donut3DPlot() {
		// Initial view: rotation 0, elevation 33 and focus 800. A Projection child tag in XML
		// replaces the whole object.
		this.projection = new Projection();
		this.projection.setRotation(0);
		this.projection.setElevation(33);
		this.projection.setFocus(800);
	}
	
	/**
	 * 构造一个圆环图的PlotGlyph并返回
	 * @return 一个圆环图的PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		Donut3DPlotGlyph plotGlyph = new Donut3DPlotGlyph();
		install4PlotGlyph(plotGlyph, data);
		return plotGlyph;
	}
	
	/**
	 * 设置圆环图的一些PlotGlyph属性
	 * @param plotGlyph 圆环图的PlotGlyph
	 * @param data 数据集合
	 */
	public void install4PlotGlyph(Donut3DPlotGlyph plotGlyph, ChartData data) {
		// These three values are set on every install, so values given earlier through their
		// setters are overwritten before the parent builds the glyph.
		setSeriesGap(0.05);
		setCategoryGap(0.3);
		setInnerRadiusPercent(0.2);
		super.install4PlotGlyph(plotGlyph, data);
		plotGlyph.setDepth(depth);
		plotGlyph.setProjection(projection);
	}
	
	/**
	 * Legend icons of this plot receive only the color condition.
	 */
	protected void dealCondition(LineMarkerIcon ruleReference, DataSeries ds, Color[] plotTypes) {
		dealColorCondition(ruleReference, ds, plotTypes);
	}
	
	/**
	 * 设置新的视角
	 * @param projection 视角
	 */
	public void setProjection(Projection projection) {
		this.projection = projection;
	}
	
	/**
	 * 获取视角
	 * @return 视角
	 */
	public Projection getProjection() {
		return this.projection;
	}

	/**
	 * 获取圆环图的名字
	 * @return 名字
	 */
	public String getPlotName() {
		return Inter.getLocText("Chart_3D") + super.getPlotName();
	}

	/**
	 * 判断是否是3D图表
	 * @return true 是3D图表
	 */
	public boolean is3D() {
		return true;
	}
	
	/**
	 * 读取XML中的子节点
	 * @param reader XML阅读器
	 */
	public void readXML(XMLableReader reader){
		super.readXML(reader);
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if("Projection".equals(tagName)){
				// A read Projection replaces the constructor default, and a Depth tag without a
				// value falls back to 20.
				projection = (Projection)reader.readXMLObject(new Projection());
			} else if ("Depth".equals(tagName)) {
				depth = reader.getAttrAsInt("value", 20);
			}
		}
	}
	
	/**
	 * 输出XML标签
	 * @param writer XML输出器
	 */
	public void writeXML(XMLPrintWriter writer){
		writer.startTAG("Plot");
		super.writeXML(writer);
		// Depth is written before the projection, and the projection is left out when it is null;
		// readXML dispatches on tag names, so either order reads back.
		writer.startTAG("Depth").attr("value", depth).end();
		if(projection != null){
			projection.writeXML(writer);
		}
		writer.end();
	}
	
	/**
	 * @return  是否支持拖动后修改顺序,用于拖动序列改变顺序.
	 */
	public boolean isSupportSeriesDrag() {
		return false;
	}
	
	/**
	 * @return  是否需要展现分析线面板, 有些是无需分析线的, 如饼图.
	 */
	public boolean needAnalysisLinePane() {
		return false;
	}
	
	/**
	 * 克隆对象
	 * @return 新对象
	 */
	public Object clone() throws CloneNotSupportedException{
		Donut3DPlot dc = (Donut3DPlot)super.clone();
		// The projection is copied so that changing the clone's view leaves the source object's
		// projection unchanged.
		if(projection != null){
			dc.projection = (Projection)projection.clone();
		}
		return dc;
	}
	
	/**
	 * 是否支持3D,用于属性面板感叹号相应
	 * @return 该图表是否支持3D
	 */
	public boolean isSupport3D() {
		return true;
	}
	
	public boolean equals(Object o) {
		// Two plots are equal only when both are Donut3DPlot, the parent's comparison holds, the
		// depths match and the projections compare equal through ComparatorUtils.
		return o instanceof Donut3DPlot &&
			   super.equals(o) &&
			   ((Donut3DPlot)o).depth == depth  &&
			   ComparatorUtils.equals(((Donut3DPlot)o).getProjection(), projection);
	}
}
