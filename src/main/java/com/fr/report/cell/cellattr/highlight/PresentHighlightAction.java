/*
 * A highlight action that gives a cell a new Present when its condition matches, with cloning, XML
 * and equality support for that Present. Only cells that implement DynamicAttrElem can take one;
 * any other cell is left as it was.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

public class PresentHighlightAction extends AbstractHighlightAction {

	private Present present;

	/**
	 * 构造函数
	 */
	public PresentHighlightAction() {
	}
	
	/**
     * 构造函数
     */
    public PresentHighlightAction(Present p){
    		this.present = p;
    }
	
	public Present getPresent(){
		return this.present;
	}
	
	public void setPresent(Present pre){
		this.present = pre;
	}
	
	/**
	 * 为单元格设置形态, 单元格不支持动态属性时记录错误
     * @param ce 单元格
     * @param c 计算器
     */
	public void action(CellElement ce, Calculator c) {
		
		// With no Present set, the action does nothing. This is also the state after reading XML
		// that had no Present element.
		if (ce == null || this.present == null){
            return;
        }
		
		if (ce instanceof DynamicAttrElem == false){
			// For a cell that cannot hold dynamic attributes, an error is logged and the cell is
			// left unchanged; no exception is thrown.
			FRContext.getLogger().error(Inter.getLocText("current_not_support"));
			return;
		}
		
		((DynamicAttrElem)ce).setPresent(this.present);
		
		return;
	}

	public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
		if (this.present != null){
			this.present.analyzeCorrelative(ep, tool, cr);
		}
	}

	/**
	 * The Present is cloned so that editing the copy does not change this action's Present.
	 */
	public Object clone() throws CloneNotSupportedException{
		
		PresentHighlightAction ha = (PresentHighlightAction)super.clone();
		
		if (this.present != null){
			ha.present = (Present)this.present.clone();
		}
		
		return ha;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("Present".equals(tagName)){
				this.setPresent(ReportXMLUtils.readPresent(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		// A null Present writes no element, so reading the XML back leaves the Present null.
		if(this.present == null){
			return ;
		}
		GeneralXMLTools.writeXMLable(writer, this.present, "Present");
	}
	
	public boolean equals(Object obj) {
		return obj instanceof PresentHighlightAction
				&& super.equals(obj)
				&& ComparatorUtils.equals(this.present, ((PresentHighlightAction)obj).present);
	}

}
