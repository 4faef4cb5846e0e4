/*
 * Abstract base for chart data definitions backed by a TableData source. calcu4ChartData clones
 * the definition and builds a data model from the clone's table data with the given Calculator.
 * That model goes to the subclass's createChartData, and the result is passed through
 * createTopChartData. getDependence lists the table data's parameter names with a "$" prefix. The
 * table data is written to and read from XML after the inherited content.
 */
package com.fr.chart.chartdata;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.base.chartdata.BaseTableDefinition;
import com.fr.base.chartdata.ChartData;
import com.fr.base.chartdata.TopDefinition;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 表数据.
 */
public abstract class TableDataDefinition extends TopDefinition implements BaseTableDefinition {

	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 6650119421972084763L;
	// 表数据.
	private TableData tableData = null;

	/**
	 * Set the tableData.
	 * @param tableData: the given tableData
	 */
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	/**
	 * Return tableData.
	 * @return tableData.
	 */
	public TableData getTableData() {
		return this.tableData;
	}

	/**
	 * 生成表数据
	 *
	 * @return 返回表数据.
	 */
	public abstract ChartData createChartData(DataModel tableData);

	/**
	 * Returns an empty array when there is no table data or it reports null parameters; otherwise
	 * "$" is prefixed where missing, so parameters "year" and "$area" give ["$year", "$area"].
	 */
	public String[] getDependence(Calculator ca) {
		if (getTableData() == null) {
			return new String[0];
		}
		ParameterProvider[] pps = getTableData().getParameters(ca);
		if (pps == null) {
			return new String[0];
		}
		String[] candidates = new String[pps.length];
		for (int i = 0; i < pps.length; i++) {
			candidates[i] = pps[i].getName().startsWith("$") ? pps[i].getName() : ("$" + pps[i].getName());
		}
		return candidates;
	}

	/**
	 * 计算4数据.
	 * @return 图表数据
	 */
	public ChartData calcu4ChartData(Calculator ca) {
		// 计算数据.
		ChartData cd = null;

		try {
			TableDataDefinition def = (TableDataDefinition) this.clone();

			// 取数时，直接复制内部变量。
			// 不在改变原始的定义，主要是在修改宏定义时，不能修改值
			if (def == null) {
				return cd;
			}

			if (def.getTableData() != null) {
				DataModel tableData = def.getTableData().createDataModel(ca);

				// An empty data model is turned into an exception, so it is logged below rather
				// than charted, and cd stays null.
				if (tableData == DataModel.EMPTY_DATAMODEL) {
					throw new TableDataException(Inter.getLocText("Chart_Table_Data_Not_Found") + "!");
				}

				cd = def.createChartData(tableData);
			}

			// The createChartData result is cast to TopChartData before series control is applied.
			if (cd != null) {
				// 进行系列的一些控制
				cd = def.createTopChartData((TopChartData) cd, ca);
			}
		} catch (Exception e) {
			// Any exception, including a failed cast, is logged, and the method returns either
			// null or the createChartData result that was built before the failure.
			FRContext.getLogger().errorWithServerLevel(e.getMessage(), e);
		}

		return cd;
	}

	/**
	 * Write the information out in XMLWriter.
	 * @param writer: the writer to writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Nothing is written when tableData is null, so on load readXML finds no TableData tag and
		// leaves the field as it was.
		if (tableData != null) {
			DataCoreXmlUtils.writeXMLTableData(writer, tableData);
		}
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if ("TableData".equals(reader.getTagName())) {
				TableData td = DataCoreXmlUtils.readXMLTableData(reader);
				// A null read result leaves any table data already set in place.
				if (td != null) {
					this.setTableData(td);
				}
			}
		}
	}

	public void modDefinitionFormulaString(MOD_COLUMN_ROW mod_column_row) {
        // empty procedure
	}

	public boolean equals(Object o) {
		// Table data is compared with ComparatorUtils.equals, then the inherited equality is
		// required too; subclasses chain their own field checks onto this through super.equals.
		return o instanceof TableDataDefinition && ComparatorUtils.equals(((TableDataDefinition) o).tableData, tableData) && super.equals(o);
	}
}
