/*
 * Replaces all four borders of a cell's style with a stored line style and color for each side.
 * The values for each side come either from a CellBorderStyle passed to the constructor or from
 * the attributes of a Border element. getCellBorder turns them back into a new CellBorderStyle.
 * action changes only the given cell and has no row or column scope.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.CellBorderStyle;
import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.awt.Color;

public class BorderHighlightAction extends AbstractHighlightAction{
	private int topLine;
	private int bottomLine;
	private int leftLine;
	private int rightLine;
	
	private Color topColor;
	private Color bottomColor;
	private Color leftColor;
	private Color rightColor;
	
	public BorderHighlightAction(){
	}
	
	/**
	 * With a null border, every line stays 0 and every color stays null.
	 */
	public BorderHighlightAction(CellBorderStyle cls){
		if (cls == null) return;
		
		this.topLine = cls.getTopStyle();
		this.topColor = cls.getTopColor();
		this.bottomLine = cls.getBottomStyle();
		this.bottomColor = cls.getBottomColor();
		this.leftLine = cls.getLeftStyle();
		this.leftColor = cls.getLeftColor();	
		this.rightLine = cls.getRightStyle();
		this.rightColor = cls.getRightColor();
	}
	
	/**
	* 生成表格边框
	* @return 边框
	*/
	public CellBorderStyle getCellBorder(){
		// Builds a new object on each call, so callers can change it without affecting this
		// action.
		CellBorderStyle cls = new CellBorderStyle();
		cls.setTopStyle(this.getLine(this.topLine));
		cls.setBottomStyle(this.getLine(this.bottomLine));
		cls.setLeftStyle(this.getLine(this.leftLine));
		cls.setRightStyle(this.getLine(this.rightLine));
		cls.setTopColor(this.getColor(this.topColor));
		cls.setBottomColor(this.getColor(this.bottomColor));
		cls.setLeftColor(this.getColor(this.leftColor));
		cls.setRightColor(this.getColor(this.rightColor));
		return cls;
	}
	
	/**
	 * The cell's current style is the base. deriveBorder receives the stored line and color for
	 * all four sides, and its result replaces the cell's style.
	 */
	public void action(CellElement ce, Calculator c) {
    		if (ce == null) return;

    		Style st = ce.getStyle();
		ce.setStyle(st.deriveBorder(this.getLine(topLine), 
 					    this.getColor(topColor),
						this.getLine(bottomLine), 
						this.getColor(bottomColor),
						this.getLine(leftLine),
						this.getColor(leftColor),
						this.getLine(rightLine),
						this.getColor(rightColor)));
    }

    public int getLine(int i){
	 	return i != 0 ? i:0;
    }

    public Color getColor(Color color){
    	return color==Color.black ? Color.black:color;
    }
    
    public void readXML(XMLableReader reader) {
		if (reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("Border".equals(tagName)){
				topLine = reader.getAttrAsInt("topLine", 0);
				topColor = reader.getAttrAsColor("topColor", Color.black);
				
				bottomLine = reader.getAttrAsInt("bottomLine", 0);
				bottomColor = reader.getAttrAsColor("bottomColor", Color.black);					
				
				leftLine = reader.getAttrAsInt("leftLine", 0);
				leftColor = reader.getAttrAsColor("leftColor", Color.black);

				rightLine = reader.getAttrAsInt("rightLine", 0);
				rightColor = reader.getAttrAsColor("rightColor",Color.black);	
			}
		}
	} 

    public void writeXML(XMLPrintWriter writer) {
    	// Line styles are always written. Each color is written only when it is non-null, as the
    	// packed RGB int from Color.getRGB.
    	writer.startTAG("Border")
    		.attr("topLine", this.getLine(topLine))
    		.attr("bottomLine", this.getLine(bottomLine))
    		.attr("leftLine", this.getLine(leftLine))
    		.attr("rightLine", this.getLine(rightLine));
    	if(topColor!=null)
    		writer.attr("topColor",this.getColor(topColor).getRGB());
    	if(bottomColor!=null)
    		writer.attr("bottomColor",this.getColor(bottomColor).getRGB());
    	if(leftColor!=null)
    		writer.attr("leftColor",this.getColor(leftColor).getRGB());
    	if(rightColor!=null)	
    		writer.attr("rightColor",this.getColor(rightColor).getRGB());
    	writer.end();		
		StringBuffer sb = new StringBuffer();
		sb.append("<Border")
		  .append(" topLine=\"").append(this.getLine(topLine))
		  .append("\" bottomLine=\"").append(this.getLine(bottomLine))
		  .append("\" leftLine=\"").append(this.getLine(leftLine))
		  .append("\" rightLine=\"").append(this.getLine(rightLine))
		  .append("\">")
		  .append("</Border>");
		if(topColor!=null)
			sb.append("\" topColor=\"").append(this.getColor(topColor).getRGB());
    	if(bottomColor!=null)
    		sb.append("\" bottomColor=\"").append(this.getColor(bottomColor).getRGB());
    	if(leftColor!=null)
    		sb.append("\" leftColor=\"").append(this.getColor(leftColor).getRGB());
    	if(rightColor!=null)	
    		sb.append("\" rightColor=\"").append(this.getColor(rightColor).getRGB());
				
	}
    
    /**
     * Compares the line and color of every side, in addition to the parent's checks.
     */
    public boolean equals(Object obj) {
		return obj instanceof BorderHighlightAction
				&& super.equals(obj)
				&& this.topLine == ((BorderHighlightAction)obj).topLine
				&& this.bottomLine == ((BorderHighlightAction)obj).bottomLine
				&& this.leftLine == ((BorderHighlightAction)obj).leftLine
				&& this.rightLine == ((BorderHighlightAction)obj).rightLine
				&& ComparatorUtils.equals(this.topColor, ((BorderHighlightAction)obj).topColor)
				&& ComparatorUtils.equals(this.bottomColor, ((BorderHighlightAction)obj).bottomColor)
				&& ComparatorUtils.equals(this.leftColor, ((BorderHighlightAction)obj).leftColor)
				&& ComparatorUtils.equals(this.rightColor, ((BorderHighlightAction)obj).rightColor);
	}
}
