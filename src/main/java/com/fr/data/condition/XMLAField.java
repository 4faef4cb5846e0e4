/*
 * Holds one value under a caller-chosen XML tag and picks how to store it from the value's runtime
 * type: a String becomes a "value" attribute, a ParameterProvider a parameter element, and
 * anything else goes through the general object writer. Reading reverses this, with a matching
 * child element overriding a "value" attribute when both appear.
 */
package com.fr.data.condition;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 说明： XMLAField表示字段， 或者是字符串， 或者是一个参数， 或者是一个Object(例如：Compare, XMLATreeNodeField)
 * 注意： 要用这个， 必须提供一个tag, 系统在writeXML时要参考
 */
public class XMLAField implements XMLable{
	private Object field;
	/**
	 * Must be set before writeXML, which opens its element with this name; readXML does not read
	 * it back.
	 */
	private String tagName; // field在writeXML时要用
	
	public XMLAField(){
		
	}
	
	public XMLAField(String tagName){
		this.tagName = tagName;
	}
	
	public XMLAField(Object field, String tagName){
		this.field = field;
		this.tagName = tagName;
	}
	
	public void setField(Object field){
		this.field = field;
	}
	
	public Object getField(){
		return this.field;
	}
	
	public void setTagName(String tag){
		this.tagName = tag;
	}
	
	public String getTagName(){
		return this.tagName;
	}
	
	/**
     * Writer Design's attributes to repository.
     * @param writer writer use to write repository. 
     */
    public void writeXML(XMLPrintWriter writer){
    	writer.startTAG(this.tagName);
    	if(this.field instanceof String){
    		writer.attr("value", this.field.toString());
    	}else if(this.field instanceof ParameterProvider){
    		StableXMLUtils.writeParameter(writer,(ParameterProvider) this.field);
    	}else{
    		GeneralXMLTools.writeObject(writer, this.field);
    	}
    	writer.end();     	
    }
    
    /**
     * Reader Design's attributes from repository.
     * @param reader reader use to read repository. 
     */
    public void readXML(XMLableReader reader){
    	if(reader.getAttrAsString("value",null)!= null){
    		this.field = reader.getAttrAsString("value",null);
    	}
    	if(reader.isChildNode()){
    		String tagName = reader.getTagName();
    		// A "Parameter", "Object" or "O" child replaces any string taken from the attribute;
    		// other child tags are ignored.
    		if("Parameter".equals(tagName)){
    			this.field = StableXMLUtils.readParameter(reader);
    		}else if("Object".equals(tagName) || "O".equals(tagName)){
    			this.field = GeneralXMLTools.readObject(reader);
    		}
    	}
    }
    
    /**
     * 克隆
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持复制异常
     */
    public Object clone() throws CloneNotSupportedException { 
    	// Shallow copy: the clone shares the same field object.
    	return super.clone();
    }
}
