/*
 * A highlight that, when its condition matches, runs an ordered list of HighlightActions on the
 * cell. Dependency analysis, cloning, XML and equality each handle the inherited name and
 * condition first and then walk the action list in insertion order.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的重要数据标识类
 */
public class DefaultHighlight extends AbstractHighlight{

	/**
	 * Holds HighlightActions. Insertion order is the order in which actions run, are written and
	 * are compared.
	 */
	private List highlightActionList = new ArrayList();
		
	/**
	 * 构造函数
	 */
	public DefaultHighlight(){
	}
		
	/**
	 * 添加重要数据标识的执行操作
	 * @param ha 标识动作
	 */
	public void addHighlightAction(HighlightAction ha) {
		this.highlightActionList.add(ha);
	}

	public int actionCount(){
		return this.highlightActionList.size();
	}

	public HighlightAction getHighlightAction(int index){
		return (HighlightAction)this.highlightActionList.get(index);
	}
	
	public void removeActions(){
		this.highlightActionList.clear();
	}

	/**
	 * 执行重要数据标识的全部动作
	 * @param ce 当前元素
	 * @param c 计算器
	 */
	public void action(CellElement ce, Calculator c) {
		
		// No condition check is made here: HighlightGroup.execute calls eval first and invokes
		// action only on matches. Actions run in list order, so a later action sees the cell as
		// earlier actions left it, for example a style action that follows a value action.
		int actionCount = this.highlightActionList.size();
        
        for (int i = 0; i < actionCount; i++) {
        		this.getHighlightAction(i).action(ce, c);
        }
        
    }

	/**
	 * 相关分析函数
	 * @param ep 计算器
	 * @param tool 执行工具
	 * @param cr 本单元格的行列
	 */	
	public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
		//先调用父相关性分析
		super.analyzeCorrelative(ep, tool, cr);
		
		int ac = this.highlightActionList.size();
        
        for (int i = 0; i < ac; i++) {
        		this.getHighlightAction(i).analyzeCorrelative(ep, tool, cr);
        }
	}

	public Object clone() throws CloneNotSupportedException{
    		
		// The parent clone already copies the condition. The list is then rebuilt with cloned
		// actions, so the copy shares neither the list nor its actions.
		DefaultHighlight hl = (DefaultHighlight)super.clone();
        
        List newHLAList = new ArrayList();
        int actioncount = this.actionCount();
        
        for (int i = 0; i < actioncount; i++){
            	newHLAList.add(this.getHighlightAction(i).clone());
        }
        
        hl.highlightActionList = newHLAList;
		return hl;
	}
	

	public void readXML(XMLableReader reader) {
		// The parent handles the Name, JoinCondition and Condition children. This level only adds
		// HighlightAction children and skips any that the reader returns as null.
		super.readXML(reader);
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("HighlightAction".equals(tagName)){
				HighlightAction ha = ReportXMLUtils.readHighlightAction(reader);
				if (ha != null){
					this.addHighlightAction(ha);
				}
			}
		}		
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		int count = actionCount();
		for (int i = 0; i < count; i++){
			HighlightAction ha = getHighlightAction(i);
			// The class attribute records the action's concrete class name alongside the action's
			// own content.
			writer.startTAG("HighlightAction")
				.attr("class", ha.getClass().getName());
			ha.writeXML(writer);
			writer.end();
		}		
	}

	public boolean equals(Object obj) {
		return obj instanceof DefaultHighlight
				&& super.equals(obj)
				&& ComparatorUtils.equals(this.highlightActionList, ((DefaultHighlight)obj).highlightActionList);
	}
}
