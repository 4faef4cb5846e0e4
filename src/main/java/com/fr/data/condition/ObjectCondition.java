/*
 * Tests a single value against one Compare operand, resolving formula operands, "@"-prefixed
 * strings and other non-primitive operands through the supplied calculator at evaluation time.
 * Evaluation never alters the stored Compare: a clone receives the resolved value, and a missing
 * Compare makes every value pass. Column-row updates, formula conversion and correlation analysis
 * work on the Compare only when one is present. XML reading accepts either a "Compare" or a
 * "Condition" child and fills a new Compare from it.
 */
package com.fr.data.condition;

import com.fr.base.BaseScriptUtils;
import com.fr.data.core.Compare;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 只参与比较的条件
 *
 */
public class ObjectCondition extends AbstractCondition{
	/**
	 * May be null, in which case eval accepts every value and the null-guarded methods below skip
	 * their work.
	 */
	private Compare compare; // 进行比较的对象
	
	public ObjectCondition() {
		
	}
	
	public ObjectCondition(Compare compare) {
		setCompare(compare);
	}
	
	public Compare getCompare() {
		return compare;
	}
	
	public void setCompare(Compare compare) {
		this.compare = compare;
	}
	
	/**
	 * 获取依赖列数组
	 * @return 依赖列数组
	 */
	public String[] getDependence() {
		return BaseScriptUtils.getDependenceByCompare(compare);
	}
	
	/**
	 * 修改依赖列的索引
	 * 
	 * @param columnRowProvider 行列修改的提供者
	 */
	public void modColumnRow(ModColumnRowProvider columnRowProvider) {
		if (compare != null) {
			compare.modColumnRow(columnRowProvider);
		}
	}
	
	public void formula2Value(Calculator cal) {
		if (compare != null) {
			compare.fm2Value(cal);
		}
	}

	public void buidExecuteSequenceList(List result, Calculator c)
	{
	    if(compare != null)
	        GeneralUtils.dealBuidExecuteSequence(compare.getValue(), result, c);
	}
    /**
     * 判断当前值是否满足对象比较的条件
     * 
     * @param o                       参与比较的对象
     * @param execProv                计算器
     * @return                        返回运算结果
     */
	public boolean eval(Object o, CalculatorProvider execProv) {
		if (this.compare == null) {
			return true;
		}
		Compare dest = getCompare();
		Object value = dest.getValue();
		if (value instanceof FormulaProvider) {
			try {
				// The formula text without its first character is evaluated; on failure the error
				// is logged and value still holds the formula object, so the comparison uses that
				// unchanged.
				value = execProv.evalValue(((FormulaProvider) value)
						.getContent().substring(1));
			} catch (UtilEvalError e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		} else if (value instanceof String || value instanceof Primitive) {
			if (value instanceof String) {
				String nextV = ((String) value);
				// Strings starting with "@" are treated as variable references, while other
				// strings and Primitive values are compared literally.
				if (nextV.startsWith("@")) {
					value = execProv.resolveVariable(value);
				}
			}
		} else {
			// Any other kind of operand is resolved as a variable.
			value = execProv.resolveVariable(value);
		}
        try {
            if (value != null) {
                // The Compare is cloned before its value is replaced, so the stored condition
                // keeps its unresolved operand for the next call; a null resolution falls back to
                // the stored Compare.
                dest = (Compare) dest.clone();
                dest.setValue(value);
            }
        } catch (CloneNotSupportedException e) {
        	// If cloning fails, the stored Compare with its original value is used.
        	FRLogger.getLogger().error(e.getMessage(), e);
        }
		return dest.eval(o);
	}
	
	/**
	 * 分析两条件项的关系
	 * 由于该方法会尽可能对两条件项进行分析，所以速度可能会较慢
	 * 
	 * @param execProv          方法执行器
	 * @param table             参与分析的关系表
	 * @param conditionRowIndex 条件所在的行列
	 */
	public void analyzeCorrelative (CalculatorProvider execProv, ExTool table, ColumnRow conditionRowIndex) {
		if (this.getCompare() != null) {
			this.getCompare().analyzeCorrelative(execProv, table, conditionRowIndex);
		}
	}
	
	/**
	 * 判断条件是否相等
	 */
	public boolean equals(Object object) {
	    if (object == null || !(object instanceof ObjectCondition)) {
	        return false;    
	    }
	    ObjectCondition dest = (ObjectCondition) object;
	    return ComparatorUtils.equals(dest.getCompare(), this.getCompare());
	}
	
	/**
	 * 文本形式的keyword
	 */
	public String toString() {
	    return "currentValue " + getCompare();
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			if ("Compare".equals(reader.getTagName()) || reader.getTagName().equals("Condition")) {
				// The Compare starts as new Compare(0, "") and is then filled from the child
				// element.
				compare = new Compare(0, "");
				reader.readXMLObject(compare);
			}
		}
	}
	
	/**
	 * Writer Config's attributes to repository.
	 * @param writer writer use to write repository. 
	 */
	public void writeXML(XMLPrintWriter writer) {
		if (getCompare() != null) {
			getCompare().writeXML(writer);
		}
	}
	
	/**
	 * 克隆
	 */
	public Object clone() throws CloneNotSupportedException {
	    ObjectCondition oc = (ObjectCondition) super.clone();
	    if (this.compare != null) {
	        // The Compare is cloned too, so the copy can be changed without touching this one.
	        oc.compare = (Compare) compare.clone();
	    }
	    return oc;
	}
}
