/*
 * Base for dictionaries that carry an optional Condition. The condition is read from and written
 * to a Condition XML child, compared in equals, and used as the source of the dictionary's
 * dependencies. The correlation analysis and reset hooks do nothing at this level.
 */
package com.fr.data;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 带控制条件的字典基类
 * 
 */
public abstract class AbstractDict implements Dictionary {
	protected Condition condition;

	/**
	 * 获取字典控制条件
	 * 
	 * @return 控制条件
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * 设置控制条件
	 * 
	 * @param condition
	 *            条件
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * 分析字典的关联
	 * 
	 * @param provider
	 *            计算器
	 * @param tool
	 *            执行控件
	 * @param cr
	 *            服务于字典的控件
	 */
	public void analyzeCorrelative(CalculatorProvider provider, ExTool tool, ColumnRow cr) {

	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Condition".equals(reader.getTagName())) {
				condition = DataCoreXmlUtils.readCondition(reader);
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// A null condition writes nothing, and on reading, a missing Condition element leaves the
		// field as it was.
		if (condition != null) {
			DataCoreXmlUtils.writeXMLCondition(writer, condition);
		}
	}

	/**
	 * 得到字典的依赖单元格
	 * 
	 * @param c
	 *            计算器
	 * @return 依赖单元格序列
	 */
	public String[] getDependence(Calculator c) {
		// Without a condition the result is an empty array, so callers get an array to iterate
		// even when nothing is set.
		String[] result = new String[0];
		if (condition != null) {
			result = condition.getDependence();
		}
		return result;
	}

	public void reset() {

	}

	public String toString() {
		return this.getClass().getName();
	}

	/**
	 * 等同
	 * 
	 * @return 返回该字典是否同另一字典等同
	 */
	public boolean equals(Object o) {
		// At this level only the condition is compared, so two different subclasses holding equal
		// conditions count as equal.
		if (o instanceof AbstractDict) {
			return ComparatorUtils.equals(((AbstractDict) o).condition, condition);
		}

		return false;
	}

	/**
	 * 克隆。
	 * 
	 * @return 克隆的对象。
	 * @throws CloneNotSupportedException
	 *             异常。
	 */
	public Object clone() throws CloneNotSupportedException {
		// The condition reference is shared with the clone, because Object.clone copies fields
		// shallowly.
		return super.clone();
	}

}
