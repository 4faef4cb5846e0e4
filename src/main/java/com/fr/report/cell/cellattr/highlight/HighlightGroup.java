/*
 * Holds the highlights attached to one cell and applies them: every highlight's condition is
 * tested first, and then the actions of the highlights that matched are run. A null array means
 * there are no highlights. size, writeXML and readXML all keep this convention, so an empty group
 * writes nothing and reads back as null.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重要数据元素组,同一单元格上的重要数据标识都在此类上操作,
 * 重要数据标识可以有一个,也可以没有,根据数组是否为null 决定
 */
public class HighlightGroup implements XMLable{

    private Highlight[] highlight_array = null; // 重要数据标识数组

    /**
     * 构造函数
     */
    public HighlightGroup(){
    }

    public HighlightGroup(Highlight [] highlight_array){
        this.highlight_array = highlight_array;
    }

    /**
     * 获取重要数据标识的个数
     * @return 个数
     */
    public int size(){
        return this.highlight_array == null? 0:this.highlight_array.length;
    }

    /**
     * 根据索引获取元素
     * @param i 索引
     * @return 重要数据标识信息
     */
    public Highlight getHighlight(int i){
        // There is no bounds or null check here; callers keep i below size(), which is 0 when the
        // array is null.
        return this.highlight_array[i];
    }

	/**
     * 检测各重要数据标识的条件, 并执行条件成立的动作
     * @param ce 当前元素
     * @param c 计算器
     */
    public void execute(CellElement ce, Calculator c) {

        //存储的是符合条件的下标
        IntList actionIl = new IntList();

        // Every condition is evaluated before any action runs, so an action that changes the cell
        // cannot change which highlights match. For example, if highlights 0 and 2 match the
        // original value, both run, in that order, even when highlight 0's action would make
        // highlight 2's condition false.
        for (int i = 0; i < this.size(); i++) {
            if (this.getHighlight(i).eval(ce, c)){
                actionIl.add(i);
            }
        }

        for (int i = 0; i < actionIl.size(); i++) {
            //--负责执行重要数据标识的定义操作
            this.getHighlight(actionIl.get(i)).action(ce, c);
        }

    }

    /**
     * 此方法的目的在于执行相关分析处理
     * @param ep 计算器
     * @param tool 执行工具
     * @param cr 本单元格的行列
     */
    public void analyzeCorrelative(CalculatorProvider ep, ExTool tool, ColumnRow cr) {
        for (int i = 0; i < this.size(); i++) {
            this.getHighlight(i).analyzeCorrelative(ep, tool, cr);
        }

    }
    
    public Object clone() throws CloneNotSupportedException{
    		
    		// The array is rebuilt with cloned highlights, so the copy shares no highlight objects
    		// with the original.
    		HighlightGroup hlg = (HighlightGroup)super.clone();
    		
    		if(this.highlight_array != null){
    			hlg.highlight_array = new Highlight[this.highlight_array.length];
    			for(int i = 0; i < hlg.highlight_array.length; i++){
    				hlg.highlight_array[i] = (Highlight)this.getHighlight(i).clone();
    			}
    		}
    		
    		return hlg;
    }

  	public void writeXML(XMLPrintWriter writer) {
  		int size = this.size();
  		if(size == 0){
  			return;
  		}
  		writer.startTAG("HighlightList");
  		for (int i = 0; i < size; i++) {
  			GeneralXMLTools.writeXMLable(writer, this.getHighlight(i), "Highlight");
  		}
  		writer.end();
  	}

  	public void readXML(XMLableReader reader) {
		// Work starts when the reader is at the group element's attributes. The Highlight children
		// are then collected into a temporary list through the nested XMLObject, and any null
		// results are dropped.
		if (reader.isAttr()){
			final List list = new ArrayList();
	    		reader.readXMLObject(new XMLObject(list){
	    			public void readXML(XMLableReader reader) {
	    				if (reader.isChildNode()){
	    					String tagName = reader.getTagName();
	    					if (tagName.equals("Highlight")){
							Highlight h = ReportXMLUtils.readHighlight(reader);
	    						if (h != null){
	    							((List)this.getObject()).add(h);
	    						}
	    					}
	    				}	
	    			}
	    		});
			
			// An empty list is stored as null, which is the no-highlight state that writeXML
			// skips.
			if(list.size() == 0){
				this.highlight_array = null;
			} else {
				this.highlight_array = (Highlight[])list.toArray(new Highlight[list.size()]);
			}
		}
  	}
  	
  	public boolean equals(Object obj) {
		return obj instanceof HighlightGroup
				&& ComparatorUtils.equals(this.highlight_array, ((HighlightGroup)obj).highlight_array);
	}
  	
}
