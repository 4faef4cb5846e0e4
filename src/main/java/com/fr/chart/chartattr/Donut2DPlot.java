/*
 * Two-dimensional donut plot that creates a Donut2DPlotGlyph, fills it through the inherited
 * install step, and keeps a line width, default 3, and a line color, default white.
 */
package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartglyph.Donut2DPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;

import java.awt.Color;

public class Donut2DPlot extends DonutPlot {
	private static final long serialVersionUID = -2526730309422273387L;
	/**
	 * The line width is kept in style, and setLineWidth and getLineWidth read and write this
	 * field.
	 */
	int style = 3;
	Color color = Color.WHITE;

	/**
	 * 产生一个圆环图的PlotGlyph用于绘图
	 * 
	 * @return 圆环图的PlotGlyph
	 */
	public PlotGlyph createPlotGlyph(ChartData data) {
		Donut2DPlotGlyph plotGlyph = new Donut2DPlotGlyph();
		install4PlotGlyph(plotGlyph, data);
		return plotGlyph;
	}

	/**
	 * 设置线条宽度
	 */
	public void setLineWidth(int lw) {
		this.style = lw;

	}

	/**
	 * 获取线条宽度
	 */
	public int getLineWidth() {
		return this.style;
	}

	/**
	 * 设置线条颜色
	 */
	public void setLineColor(Color Color) {
		this.color = Color;
	}

	/**
	 * 获得线条的颜色
	 */
	public Color getLineColor() {
		return this.color;
	}
	
	/**
	 * @return  是否支持拖动后修改顺序,用于拖动序列改变顺序.
	 */
	public boolean isSupportSeriesDrag() {
		return true;
	}

}
