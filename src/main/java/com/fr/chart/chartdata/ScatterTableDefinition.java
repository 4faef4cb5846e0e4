/*
 * Builds scatter chart data from a table data model. The series name is first looked up as a
 * column: if it matches, each distinct value in that column becomes a series, and only rows
 * carrying that value feed it. If it does not match, the name itself is the single series and
 * every row feeds it. X and Y values are then gathered per series from their named columns into
 * parallel nested lists. The three column names are stored as XML attributes and compared in
 * equals along with the inherited table data.
 */
package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.chartdata.ChartData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 表数据定义.
 */
public class ScatterTableDefinition extends TableDataDefinition {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = -6382943374534442811L;

	public static final String XML_TAG = "ScatterTableDefinition";

	/**
	 * Either a column name in the data model or a literal series label; createChartData decides
	 * which by looking the name up among the columns.
	 */
	private String seriesName = null;

	private String scatterX = null;

	private String scatterY = null;

	/**
	 * 设置系列名
	 * @param name 系列名
	 */
	public void setSeriesName(String name) {
		this.seriesName = name;
	}

	/**
	 * 返回系列名
	 * @return 系列名
	 */
	public String getSeriesName() {
		return this.seriesName;
	}

	/**
	 * 设置散点图X轴列名
	 * @param scatterX X轴列名
	 */
	public void setScatterX(String scatterX) {
		this.scatterX = scatterX;
	}

	/**
	 * 返回散点图的X轴值
	 * @return X轴列名
	 */
	public String getScatterX() {
		return scatterX;
	}

	/**
	 * 设置散点列名
	 * @param scatterY 散点Y轴列名
	 */
	public void setScatterY(String scatterY) {
		this.scatterY = scatterY;
	}

	/**
	 * 返回散点图的Y轴值
	 * @return Y轴列名
	 */
	public String getScatterY() {
		return scatterY;
	}

	/**
	 * 生成表数据.
	 * @param data 数据模型
	 * @return 数据
	 */
	public ChartData createChartData(DataModel data) {
		ArrayList series = new ArrayList();
		ArrayList xCates = new ArrayList();
		ArrayList yValues = new ArrayList();

		try {
			// 首先查看series是否是数据集中的字段名(根据序列名查找)
			int index = DataCoreUtils.getColumnIndexByName(data, seriesName);
			// An index of -1 means no column matched; that -1 is passed on to the helper as
			// seriesIndex, which then takes every row for the one series.
			if (index != -1) { // 系列是数据集的列名.
				series.addAll(Arrays.asList(BaseUtils.getDistinctValues(data, index)));
			} else { //系列是具体的系列名
				series.add(seriesName);
			}

			// X and Y are built from the same series list and index, so xCates.get(i) and
			// yValues.get(i) both belong to series.get(i); for a series column A,B,A with X values
			// 1,2,3, xCates becomes [[1,3],[2]].
			addValueInColunmWithName(series, data, xCates, index, DataCoreUtils.getColumnIndexByName(data, scatterX));
			addValueInColunmWithName(series, data, yValues, index, DataCoreUtils.getColumnIndexByName(data, scatterY));

			return new ScatterChartData(series.toArray(), BaseUtils.list2Array2D(xCates), BaseUtils.list2Array2D(yValues));
		} catch (TableDataException e) {
			// On a TableDataException the method returns a single empty-string series with one
			// empty-string X and Y point instead of propagating the exception.
			return new ScatterChartData(new String[] { "" }, new String[][] { { "" } }, new String[][] { { "" } });
		}
	}

	/**
	 * Appends one inner list per series to values, holding the valueIndex cells of the matching
	 * rows in row order; with seriesIndex -1 every row matches, so each series gets the whole
	 * column.
	 */
	private void addValueInColunmWithName(ArrayList series, DataModel rst, ArrayList values, int seriesIndex, int valueIndex) throws TableDataException {
		for (int i = 0; i < series.size(); i++) {
			Object currentSeries = series.get(i);
			ArrayList aSeriesValue = new ArrayList();
			for (int j = 0; j < rst.getRowCount(); j++) {
				if (seriesIndex == -1) {
					aSeriesValue.add(rst.getValueAt(j, valueIndex));
				} else {
					if (ComparatorUtils.equals(currentSeries, rst.getValueAt(j, seriesIndex))) {
						aSeriesValue.add(rst.getValueAt(j, valueIndex));
					}
				}
			}
			// The inner list is added even when no row matched, which keeps values index-aligned
			// with series.
			values.add(aSeriesValue);
		}
	}

	/**
	 * Write the information out in XMLWriter.
	 * @param writer: the writer to writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// All three names go as attributes of one child tag, the same tag name readXML looks for.
		writer.startTAG("STD201109")
				.attr("seriesName", this.getSeriesName())
				.attr("scatterX", this.getScatterX())
				.attr("scatterY", this.getScatterY())
				.end();
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if ("STD201109".equals(reader.getTagName())) {
				// When an attribute is absent, the field keeps its current value because that
				// value is passed as the default.
				this.setSeriesName(reader.getAttrAsString("seriesName", this.getSeriesName()));
				this.setScatterX(reader.getAttrAsString("scatterX", this.getScatterX()));
				this.setScatterY(reader.getAttrAsString("scatterY", this.getScatterY()));
			}
		}
	}

	public boolean equals(Object o) {
		return o instanceof ScatterTableDefinition && ComparatorUtils.equals(((ScatterTableDefinition) o).getSeriesName(), this.getSeriesName())
				&& ComparatorUtils.equals(((ScatterTableDefinition) o).getScatterX(), this.getScatterX())
				&& ComparatorUtils.equals(((ScatterTableDefinition) o).getScatterY(), this.getScatterY())
				&& super.equals(o);
	}

	/**
	 * No copying beyond super.clone is done for the three String fields.
	 */
	public Object clone() throws CloneNotSupportedException {
		ScatterTableDefinition definition = (ScatterTableDefinition) super.clone();
		return definition;
	}

}
