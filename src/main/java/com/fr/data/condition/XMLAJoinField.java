/*
 * Pairs a tree-node field, which may be a single node or a nested list, with the join flag that
 * links it to the item before it. Both are stored as a "JoinField" element with a "join"
 * attribute. XMLAListField holds its items as objects of this type.
 */
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class XMLAJoinField implements XMLable{
	public static final String JOINFIELD_TAG = "JoinField";
    private int join = 0;    /// 条件间的联接，0为AND，否则为OR
    private XMLATreeNodeField field;     // field 可以是Node, 也可以是List
    
    public XMLAJoinField(){
    	
    }
    
    public XMLAJoinField(int join, XMLATreeNodeField field){
    	this.join = join;
    	this.field = field;
    }
    
    public void setJoin(int join){
    	this.join = join;
    }
    
    public int getJoin(){
    	return this.join;
    }
    
    public void setField(XMLATreeNodeField field){
    	this.field = field;
    }
    
    public XMLATreeNodeField getField(){
    	return this.field;
    }
    
    /**
     * toString
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.getJoin() == 0) {
            sb.append("and ");
        } else {
            // Any nonzero join prints as "or" followed by two spaces, so both prefixes are four
            // characters wide.
            sb.append("or  ");
        }
        
        if(this.getField() != null){
        	sb.append(this.getField().toString());
        }
        
        return sb.toString();
    }
    
    /**
     * 读取XML
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing join attribute reads as 0, that is AND.
            join = reader.getAttrAsInt("join", 0);
        }
        if (reader.isChildNode()) {
            // Only a child tagged "XMLATreeNodeField" is read; other child tags are ignored.
            if (reader.getTagName().equals("XMLATreeNodeField")) {
            	field = DataCoreXmlUtils.readXMLField(reader);
            }
        }
    }
    
    /**
     * Writer Config's attributes to repository.
     * @param writer writer use to write repository. 
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(JOINFIELD_TAG).attr("join", this.getJoin());
        DataCoreXmlUtils.writeXMLField(writer, this.getField());
        writer.end();
    }
    
    
    /**
     * 克隆
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        XMLAJoinField idf = (XMLAJoinField) super.clone();
        idf.join = this.join;
       
        if (this.field != null) {
            // join is already copied by super.clone(); the field is cloned so that the copy does
            // not share the tree node.
            idf.field = (XMLATreeNodeField) this.field.clone();
        }
        
        return idf;
    }
	
}
