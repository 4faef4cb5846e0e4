/*
 * Holds a named highlight rule whose Condition decides whether it applies to a cell, and supplies
 * the evaluation, cloning, XML and equality logic that concrete highlights share. eval stores the
 * cell's position on the Calculator before it tests the cell value, so the condition and any
 * action run in the same pass can read that position. readXML accepts both JoinCondition blocks,
 * which it builds up into a ListCondition, and a single Condition element. writeXML always writes
 * the single-condition form.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.core.Compare;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractHighlight implements Highlight{
	private static final long serialVersionUID = -2453532958147936705L;
	private Condition condition; //条件
	private String name;		//高亮名
	
	public Condition getCondition() {
		return condition;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	/**
	 * 高亮名
	 *
	 * @return  名字
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置名字
	 *
	 * @param name 名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A null cell counts as a match. The ColumnRow attribute has to be set before condition.eval
	 * so that formulas in the condition resolve against this cell. ValueHighlightAction later
	 * reads the same attribute when it keeps a formula in its result.
	 */
	public boolean eval(CellElement ce, Calculator c) {
		if (ce == null) return true;
		c.setAttribute(ColumnRow.class, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
		return condition.eval(ce.getValue(), c);
	}

	/**
	 * 相关分析函数
	 * @param ep 计算器
	 * @param tool 执行工具
	 * @param cr 本单元格的行列
	 */
	public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
		if(this.condition != null) {
			this.condition.analyzeCorrelative(ep, tool, cr);
		}
	}
	
	/**
	 * super.clone copies only the condition reference, so the condition is replaced with its own
	 * clone; without this, editing the copy's condition would also change the original's.
	 */
	public Object clone() throws CloneNotSupportedException{
		AbstractHighlight al=(AbstractHighlight)super.clone();
		
		if(this.condition!=null){
			al.setCondition((Condition)this.condition.clone());
		}
		
		return al;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Name")) {
				String text = reader.getElementValue();
				if(text != null){
        				this.name = text;
        			}
			}else if (tagName.equals("JoinCondition")){
				int join = reader.getAttrAsInt("join", 0);
				reader.readXMLObject(new XMLObject(new Integer(join)) {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode()) {
							String ctn = reader.getTagName();
							if ("Compare".equals(ctn) || ctn.equals("Condition")) {
								Compare compare = new Compare(0, "");
								reader.readXMLObject(compare);
								// The first Compare found replaces any other kind of condition
								// with an empty ListCondition. Each Compare after that, in this
								// block or a later JoinCondition block, is appended with its own
								// block's join value. For example, two blocks with join 0 and join
								// 1, each holding one Compare, give a ListCondition with two
								// entries.
								if (AbstractHighlight.this.condition instanceof ListCondition == false){
									AbstractHighlight.this.condition = new ListCondition();
								}
								((ListCondition)AbstractHighlight.this.condition).addJoinCondition(((Integer)this.getObject()).intValue(), new ObjectCondition(compare));
							}
						}
					}
				});
			} else if ("Condition".equals(tagName)){
				// A later Condition element replaces whatever was read before it, including a
				// ListCondition built from JoinCondition blocks.
				condition = DataCoreXmlUtils.readXMLCondition(reader);
			}
		}		
	}

	public void writeXML(XMLPrintWriter writer) {
		// A blank name writes no Name element, so the name stays null when the XML is read into a
		// new object.
		if (StringUtils.isNotBlank(name)){
        		writer.startTAG("Name")
                	   	.textNode(name)
                		.end();
		}
		
		DataCoreXmlUtils.writeXMLCondition(writer, condition);
	}
	
	public boolean equals(Object obj) {
		return obj instanceof AbstractHighlight && 
		ComparatorUtils.equals(this.name,((AbstractHighlight)obj).name ) && 
		ComparatorUtils.equals(this.condition,((AbstractHighlight)obj).condition);
	}
}
