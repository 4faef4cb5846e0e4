/*
 * Applies a style change to a cell, to its whole row or to its whole column, depending on scope.
 * Subclasses supply the actual Style change through modStyle. action looks up the ElementCase
 * stored on the Calculator to reach the other cells of the row or column.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Iterator;

public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction{
	/**
	 * 0 (the default) changes only the given cell, 1 changes the cell's row and 2 changes its
	 * column; any other value behaves like 0.
	 */
	private int scope = 0; 
	
	public AbstractStyleHighlightAction(){
	}
	
	public AbstractStyleHighlightAction(int scope){
		this.scope = scope;
	}

	/**
	 * 作用范围, 在AbstractStyleHighlightAction中处理
	 * @return		作用范围
	 */
	public int getScope() {
		return this.scope;
	}

	/**
	 * 设置作用范围
	 * @param scope 作用范围
	 */
	public void setScope(int scope) {
		this.scope = scope;
	}

	/**
     * 操作格子, 按作用范围(单元格/行/列)修改样式
     * @param ce 格子
     * @param c 计算器
     */
    public void action(CellElement ce, Calculator c) {
    	
    	if (ce == null) return;
    	
    	ElementCase ec = (ElementCase)c.getAttribute(ElementCase.class);
    	Iterator iterator;
		
		switch(this.scope) {

			// 整行
			case 1:
				// Row and column scopes need the ElementCase stored on the Calculator. Without it
				// nothing is changed, not even the current cell.
				if (ec == null) return;

				iterator = ec.getRow(ce.getRow());
				
				while (iterator.hasNext()){
					this.modifyElement((CellElement)iterator.next());
				}
				
				break;
				
			// 整列
			case 2:
				if (ec == null) return;
				
				iterator = ec.getColumn(ce.getColumn());
				
				while (iterator.hasNext()){
					this.modifyElement((CellElement)iterator.next());
				}
				
				break;
				
			default:
				this.modifyElement(ce);
		}
    }
	
	private void modifyElement (CellElement ce){	
		if (ce == null) return;
		ce.getStyle();
		ce.setStyle(this.modStyle(ce.getStyle()));
    }
	
	abstract protected  Style modStyle(Style style);
	
	public boolean equals(Object obj) {
		return obj instanceof AbstractStyleHighlightAction
				&& super.equals(obj) 
				&& this.scope == ((AbstractStyleHighlightAction)obj).scope;
	}
	
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("Scope".equals(tagName)){
				this.setScope(reader.getAttrAsInt("val", 0));
			}
		}		
	}

	public void writeXML(XMLPrintWriter writer) {
		// The default scope 0 is not written, and readXML falls back to 0 when the Scope element
		// is missing, so the default survives a round trip.
		if (this.getScope() != 0){
			writer.startTAG("Scope")
				.attr("val", this.getScope())
				.end();
		}				
	}
}
