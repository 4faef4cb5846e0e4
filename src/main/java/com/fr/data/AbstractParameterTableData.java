/*
 * Base table data that keeps a parameter array. It reads Parameter elements under a Parameters XML
 * child into the array, writes them back, compares them and clones each one. It also passes them
 * to Calculator.processParameters for evaluation. The createDataModel overloads taking a cell name
 * or a row ignore that argument and defer to createDataModel(c).
 */
package com.fr.data;

import com.fr.base.TableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

/**
 * 封装定义了Parameter参数的通用方法
 * 
 * 
 */
public abstract class AbstractParameterTableData implements TableData {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7017455818551821178L;
	/**
	 * Null until set or read from XML; getParameters substitutes an empty array in that case.
	 */
	protected ParameterProvider[] parameters;

	/**
	 * 得到所有参数
	 * 
	 * @return 执行时参数数组
	 */
	public ParameterProvider[] getParameters(Calculator c) {
		// Returns the stored array itself, so element changes made by the caller reach this table
		// data.
		return parameters == null ? new ParameterProvider[0] : parameters;
	}

	/**
	 * 设置默认参数
	 * 
	 * @param parameters
	 *            参数数组
	 */
	protected void setDefaultParameters(ParameterProvider[] parameters) {
		this.parameters = parameters;
	}

	protected ParameterProvider[] processParameters(Calculator calculator) {
		return Calculator.processParameters(calculator, parameters);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Parameters".equals(reader.getTagName())) {
				final ArrayList tmpParameterList = new ArrayList();
				reader.readXMLObject(new XMLReadable() {
					// Only Parameter elements are collected; other tags inside Parameters are
					// ignored.
					public void readXML(XMLableReader pReader) {
						if ("Parameter".equals(pReader.getTagName())) {
							tmpParameterList.add(StableXMLUtils.readParameter(pReader));
						}
					}
				});

				// 将从XML读出的参数列表赋值给parameters数组
				if (!tmpParameterList.isEmpty()) {
					// An empty Parameters element leaves the existing array in place instead of
					// clearing it.
					parameters = new ParameterProvider[tmpParameterList.size()];
					tmpParameterList.toArray(parameters);
				}
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		StableXMLUtils.writeParameters(writer, parameters);
	}

	public boolean equals(Object o) {
		if (o instanceof AbstractParameterTableData) {
			return ComparatorUtils.equals(parameters, ((AbstractParameterTableData) o).parameters);
		}
		return false;
	}

	/**
	 * 克隆。
	 * 
	 * @return 克隆的对象。
	 * @throws CloneNotSupportedException
	 */

	public Object clone() throws CloneNotSupportedException {
		AbstractParameterTableData dm = (AbstractParameterTableData) super.clone();
		if (this.parameters != null) {
			// The copy gets a new array of cloned parameters, so changing a parameter of the copy
			// does not touch this instance.
			dm.parameters = new ParameterProvider[this.parameters.length];

			for (int i = 0; i < this.parameters.length; i++) {
				dm.parameters[i] = (ParameterProvider) this.parameters[i].clone();
			}

		}
		return dm;
	}

	/**
	 * 生成数据模型。
	 * 
	 * @param c
	 *            计算器
	 * @param cellName
	 *            单元格
	 * @return DataModel
	 */
	public DataModel createDataModel(Calculator c, String cellName) {
		// The cell name is not used; the result is the same model as createDataModel(c).
		return createDataModel(c);
	}

	/**
	 * 生成数据模型。
	 * 
	 * @param c
	 *            计算器
	 * @param row
	 *            行
	 * @return DataModel
	 */
	public DataModel createDataModel(Calculator c, int row) {
		// The row is not used; the result is the same model as createDataModel(c).
		return createDataModel(c);
	}

}
