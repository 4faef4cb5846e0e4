/*
 * A highlight action that replaces a cell's value, either with a stored constant or with the
 * result of a stored Formula evaluated against the cell's current value. getActionResult pushes a
 * CurrentValueNameSpace onto the Calculator so the formula can see the current value, then removes
 * it. It may wrap the result in a ResultFormula so the formula itself is kept. analyzeCorrelative
 * registers the formula's references for dependency analysis.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

//getValue()返回的是一个Object类型的对象,它可能是"值",也可能是一个公式表达式.
//"值"作为一个对象包装进ValueHighlightAction实例里(数字-->Number;字符串-->String...),
//执行时原样设置到单元格; 公式则在执行时以当前单元格的值计算.
public class ValueHighlightAction extends AbstractHighlightAction{

	private Object obj;

	/**
	 * 构造函数
	 */
	public ValueHighlightAction() {
	}
	
	public ValueHighlightAction(Object obj){
		this.obj = obj;
	}
	
	public Object getValue(){
		return this.obj;
	}
	
	public void setValue(Object obj){
		this.obj = obj;
	}
	
	
	/**
	 * 计算高亮后单元格应有的值, 公式以当前单元格的值计算
     * @param ce 单元格
     * @param c 计算器
     * @return 计算结果
     */
	public Object getActionResult(CellElement ce, Calculator c) {
    	// A null cell gives Primitive.NULL rather than null. A value that is not a Formula is
    	// returned unchanged.
    	if (ce == null){
            return Primitive.NULL;
        }
    	
    	Object o = this.obj;
		if(this.obj instanceof Formula){
			Object currentValue = ce.getValue(); //得到当前单元格的原始值
			// When the cell itself holds a formula, the current value is that formula's computed
			// result, not the formula object.
			if (currentValue instanceof Formula){
				currentValue = ((Formula)currentValue).getResultForCurrentValue();
			}
			CurrentValueNameSpace cns = new CurrentValueNameSpace(currentValue);
			c.pushNameSpace(cns);      
			Formula formula = (Formula)this.obj; 
			o = ScriptUtils.executeNormalFormula(c, formula);

			// When the formula has to be kept, the result is a ResultFormula holding the formula,
			// its content translated for this cell through the ColumnRow attribute set in
			// AbstractHighlight.eval, the computed result and the original cell value.
			if(formula.isReserveInResult() || formula.isReserveOnWriteOrAnaly()){ //如果要保留公式
				ResultFormula rf = new ResultFormula(formula);
				rf.setTransferContent(c.exStatement((ColumnRow)c.getAttribute(ColumnRow.class), formula.getContent()));
				rf.setResult(o);
				rf.setOriginResult(currentValue);
				o = rf;
			}
            // Removing the same cns instance that was pushed restores the Calculator's namespaces
            // for later evaluations.
            c.removeNameSpace(cns);
		}
		return o;
	}
	
    /**
     * 将计算结果设置为单元格的值
     * @param ce 单元格
     * @param c 计算器
     */
	public void action(CellElement ce, Calculator c) {

        //如果为空,则无条件返回
        if (ce == null) {
        		return;
        }

		ce.setValue(this.getActionResult(ce, c));       
        
    }

    /**
     * 将该单元格重新计算一次
     */
      private void recalculateCertainCell(CellElement ce, Calculator c) {
      	
        Report  report = (Report)c.getAttribute(Report.class);
		if(report instanceof CalculatableResWorkSheet){
			ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
			CalculatableResWorkSheet resWorkSheet = (CalculatableResWorkSheet)report;
			try{
				 resWorkSheet.recalculateCertainCell(cr, ce.getShowValue(), new HashMap());
			} catch(Exception e){
				throw new RuntimeException(e);
			}                     
		}
    }

	public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
		//有公式的值需要分析相关性
		if (this.obj instanceof FormulaProvider){
			// Relation creation is switched on only around this one statement, so other statements
			// run through the same tool do not create relations.
			tool.setCreateRelation(true);
			ep.exStatement(cr, ((FormulaProvider)this.obj).getPureContent());
			tool.setCreateRelation(false);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("O".equals(tagName)){
				this.setValue(GeneralXMLTools.readObject(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		GeneralXMLTools.writeObject(writer, this.getValue());
	}
	
	public boolean equals(Object obj){
		return obj instanceof ValueHighlightAction
				&& super.equals(obj)
				&& ComparatorUtils.equals(this.obj, ((ValueHighlightAction)obj).obj);
	}
}
