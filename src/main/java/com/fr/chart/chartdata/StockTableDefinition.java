/*
 * Builds stock chart data from a table data model using six column names: one for categories and
 * one each for open, high, low, close and volume. createChartData takes the distinct values of the
 * category column as categories. For each category, the first row carrying it supplies one value
 * to each of the five value lists. The names are stored as attributes of one XML child tag and
 * take part in equals along with the inherited table data.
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
 * table data definition of stock.
 */
public class StockTableDefinition extends TableDataDefinition {
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 6697538020224053485L;

	public static final String XML_TAG = "StockTableDefinition";

	/**
	 * Column whose distinct values become the categories; if no column has this name, the name
	 * itself becomes the single category.
	 */
	private String cateTime;

	private String volumnString;

	private String openString;

	private String highString;

	private String lowString;

	private String closeString;

	/**
	 * 生成表数据.
	 * @return 数据
	 */
	public ChartData createChartData(DataModel data) {
		ArrayList seriesList = new ArrayList();
		ArrayList openList = new ArrayList();
		ArrayList highList = new ArrayList();
		ArrayList lowList = new ArrayList();
		ArrayList closeList = new ArrayList();
		ArrayList volumnList = new ArrayList();

		try {
			// 首先查看类别是否是数据集中的字段名(根据类别名查找)
			int index = DataCoreUtils.getColumnIndexByName(data, cateTime);
			if (index != -1) { // 类别是数据集的列名.
				seriesList.addAll(Arrays.asList(BaseUtils.getDistinctValues(data, index)));
			} else { //类别是具体的类别名
				// In this branch index stays -1 and is still passed to the helper as the category
				// column index.
				seriesList.add(cateTime);
			}

			// Each list walks the same category list in the same order, so position i lines up
			// across lists; a null category, or one with no matching row, adds nothing, and then a
			// list can end up shorter than seriesList.
			addValueInColunmWithName(seriesList, data, openList, index, DataCoreUtils.getColumnIndexByName(data, openString));
			addValueInColunmWithName(seriesList, data, highList, index, DataCoreUtils.getColumnIndexByName(data, highString));
			addValueInColunmWithName(seriesList, data, lowList, index, DataCoreUtils.getColumnIndexByName(data, lowString));
			addValueInColunmWithName(seriesList, data, closeList, index, DataCoreUtils.getColumnIndexByName(data, closeString));
			addValueInColunmWithName(seriesList, data, volumnList, index, DataCoreUtils.getColumnIndexByName(data, volumnString));

			return new StockChartData(seriesList.toArray(), openList.toArray(), highList.toArray(), lowList.toArray(), closeList.toArray(),
					volumnList.toArray());
		} catch (TableDataException e) {
			// On a TableDataException the method returns one empty-string category with a
			// one-element empty-string array for each value list.
			return new StockChartData(new String[] { "" }, new String[] { "" }, new String[] { "" }, new String[] { "" }, new String[] { "" },
					new String[] { "" });
		}
	}

	/**
	 * Adds one flat value per category, not a nested list per category as the scatter helper does,
	 * and takes it from the first row whose category cell equals that category.
	 */
	private void addValueInColunmWithName(ArrayList series, DataModel data, ArrayList valueList, int seriesIndex, int valueIndex) throws TableDataException {
		for (int i = 0; i < series.size(); i++) {
			Object cur = series.get(i);
			// A null category is skipped and contributes no value to valueList.
			if (cur == null) {
				continue;
			}
			for (int j = 0; j < data.getRowCount(); j++) {
				if (ComparatorUtils.equals(cur, data.getValueAt(j, seriesIndex))) {
					valueList.add(data.getValueAt(j, valueIndex));
					// Later rows with the same category are ignored; for a category column
					// D1,D2,D1 with open values 10,20,30, openList becomes [10,20].
					break;
				}
			}
		}
	}

	public void setCateTime(String time) {
		this.cateTime = time;
	}

	public String getCateTime() {
		return this.cateTime;
	}

	public void setVolumnString(String volume) {
		this.volumnString = volume;
	}

	public String getVolumnString() {
		return this.volumnString;
	}

	public void setOpenString(String open) {
		this.openString = open;
	}

	public String getOpenString() {
		return this.openString;
	}

	public void setHighString(String high) {
		this.highString = high;
	}

	public String getHighString() {
		return this.highString;
	}

	public void setLowString(String low) {
		this.lowString = low;
	}

	public String getLowString() {
		return this.lowString;
	}

	public void setCloseString(String close) {
		this.closeString = close;
	}

	public String getCloseString() {
		return this.closeString;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			if ("StockTable201109".equals(reader.getTagName())) {
				// An absent attribute sets its field to null rather than keeping the current
				// value.
				this.setCateTime(reader.getAttrAsString("cateTime", null));
				this.setVolumnString(reader.getAttrAsString("volumnString", null));
				this.setOpenString(reader.getAttrAsString("openString", null));
				this.setHighString(reader.getAttrAsString("highString", null));
				this.setLowString(reader.getAttrAsString("lowString", null));
				this.setCloseString(reader.getAttrAsString("closeString", null));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		super.writeXML(writer);
		// The tag name matches the one readXML checks, and all six names are written as its
		// attributes.
		writer.startTAG("StockTable201109")
				.attr("cateTime", this.getCateTime())
				.attr("volumnString", this.getVolumnString())
				.attr("openString", this.getOpenString())
				.attr("highString", this.getHighString())
				.attr("lowString", this.getLowString())
				.attr("closeString", this.getCloseString())
				.end();
		writer.end();
	}

	public boolean equals(Object o) {
		return o instanceof StockTableDefinition && ComparatorUtils.equals(((StockTableDefinition) o).getCateTime(), this.getCateTime())
				&& ComparatorUtils.equals(((StockTableDefinition) o).getVolumnString(), this.getVolumnString())
				&& ComparatorUtils.equals(((StockTableDefinition) o).getOpenString(), this.getOpenString())
				&& ComparatorUtils.equals(((StockTableDefinition) o).getHighString(), this.getHighString())
				&& ComparatorUtils.equals(((StockTableDefinition) o).getLowString(), this.getLowString())
				&& ComparatorUtils.equals(((StockTableDefinition) o).getCloseString(), this.getCloseString())
				&& super.equals(o);
	}

	/**
	 * No copying beyond super.clone is done for the six String fields.
	 */
	public Object clone() throws CloneNotSupportedException {
		StockTableDefinition definition = (StockTableDefinition) super.clone();
		return definition;
	}

}
