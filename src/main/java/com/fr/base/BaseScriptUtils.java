/*
 * Collects, as plain strings, the names that a compare condition, formula or parameter list
 * depends on: cell references in ColumnRow text form, then parameter names.
 */
package com.fr.base;

import com.fr.data.core.Compare;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.third.antlr.ANTLRException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  公式，参数，比较关系中  解析dependence 关系的工具类
 */
public class BaseScriptUtils {

	/**
	 * 比较关系获取dependence关系列表
	 */
	public static String[] getDependenceByCompare(Compare compare){
		Object value = compare.getValue();
	    // A formula value is analysed for cells and parameters, a Parameter contributes its own
	    // name, and any other value has no dependencies.
	    if (value instanceof FormulaProvider) {    	
	        return getDependenceByFormula(((FormulaProvider)value).getContent());
	    } else if (value instanceof Parameter) {
	        return new String[] {((Parameter)value).getName()};
	    } else {
	    	return new String[0]; 
	    }
	}

	/**
	 * 公式关系获取dependence关系列表
	 */
	public static String[] getDependenceByFormula(String formula){
		List formulaResult = new ArrayList();
		try {
			// Cells come first, then parameters; if the formula fails to parse, the error is
			// logged and whatever was collected before the exception is returned, possibly empty.
			ColumnRow[] cs = CalculatorUtils.relatedColumnRowArray(formula);
			for (int i = 0; i < cs.length; i++) {				
				formulaResult.add(cs[i].toString());
			}			
			formulaResult.addAll(Arrays.asList(Calculator.relatedParameters(formula)));
		} catch (ANTLRException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return (String[])formulaResult.toArray(new String[formulaResult.size()]);
	}
	
	/**
	 * 参数关系获取dependence关系列表
	 */
	public static String[] getDependenceByParameter(Parameter[] p){
		List result = new ArrayList();
		for (int i = 0; i < p.length; i ++){
			result.add(p[i].getName());
		}
		return (String[])result.toArray(new String[result.size()]);
	}
	
}
