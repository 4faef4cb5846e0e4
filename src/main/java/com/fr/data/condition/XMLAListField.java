/*
 * Represents a list node in the field tree: an ordered sequence of XMLAJoinField items that print
 * and persist left to right, each joined to the previous one by its flag. isNode returns false so
 * callers can tell a list from a single node. addJoinField skips null fields and empty nested
 * lists, while readXML and the list constructor add items without those checks.
 */
package com.fr.data.condition;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;

public class XMLAListField extends XMLATreeNodeField{
    public static final String XMLALISTFIELD_TAG = "XMLAListFieldAttr";
    
    private ArrayList joinFieldList;
    
    public XMLAListField(){
        joinFieldList = new ArrayList();
    }
    
    public XMLAListField(ArrayList joinFieldList) {
        // The given list is stored without copying, so it stays shared with the caller.
        this.joinFieldList = joinFieldList;
    }
    
    public boolean isNode() {
        return false;
    }
    
    public int getJoinFieldCount() {
        return joinFieldList.size();
    }
    
    public void addField(XMLATreeNodeField jf){
        // join为0表示AND
        addJoinField(new XMLAJoinField(0, jf));
    }
    
    public void addField(int join, XMLATreeNodeField jf) {
        addJoinField(new XMLAJoinField(join, jf));
    }
    public void addJoinField(XMLAJoinField jf){
        XMLATreeNodeField jfield = jf.getField();
        if (jfield == null) {
            return;
        }
        // A field whose isNode() is false is cast to XMLAListField, so each non-node subclass must
        // be one; a nested list with zero items is dropped.
        if(!jfield.isNode() && ((XMLAListField)jfield).getJoinFieldCount() == 0){
            /// 多条件里面还是多条件，但这子多条件没有条件项，则不加入
            return;
        }
        joinFieldList.add(jf);
    }
    
    public XMLAJoinField getJoinField(int i){
        if(i < 0 || i >= joinFieldList.size()) return null;
        else return (XMLAJoinField)joinFieldList.get(i);
    }
    
    public void setJoinField(int i, XMLAJoinField jfield){
    	joinFieldList.set(i, jfield);
    }
    
    /**
     * 清除所有条件项
     */
    public void clearJoinFields() {
        joinFieldList.clear();
    }
    
    /**
     * toString
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // No parentheses are added, so nested lists print flat: a joined with a nested list of b
        // or c prints as "a and b or c".
        for (int i = 0; i < joinFieldList.size(); i++) {
            XMLAJoinField jf = (XMLAJoinField) joinFieldList.get(i);
            if (i != 0) {
                if (jf.getJoin() == 0) {
                    sb.append(" and ");
                } else {
                    sb.append(" or ");
                }
            }
            if (jf.getField() != null) {
                sb.append(jf.getField().toString());
            }

        }
        return sb.toString();
    }
    
    /**
     * 读
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // An attribute event clears the current items, so reading replaces them.
            this.clearJoinFields();
        }
        if (reader.isChildNode()) {
            if (reader.getTagName().equals(XMLAJoinField.JOINFIELD_TAG)) {
                XMLAJoinField joinField = new XMLAJoinField();
                reader.readXMLObject(joinField);
                // The join field is appended only after it is filled, and without addJoinField's
                // filtering.
                joinFieldList.add(joinField);
            }
        }
    }
    
    /**
     * Writer Config's attributes to repository.
     * @param writer writer use to write repository. 
     */
    public void writeXML(XMLPrintWriter writer) {
        // Items are wrapped in one XMLAListFieldAttr element, and each item writes its own
        // JoinField element inside it.
        writer.startTAG(XMLALISTFIELD_TAG);
        int threshold = this.getJoinFieldCount();
        for (int i = 0; i < threshold; i++) {
            XMLAJoinField item = this.getJoinField(i);
            item.writeXML(writer);
        }
        writer.end();
    }
    
    /**
     * 克隆
     * @return 克隆的对象
     * @throws CloneNotSupportedException 不支持克隆异常
     */
    public Object clone() throws CloneNotSupportedException {
        XMLAListField idf = (XMLAListField) super.clone();
        // super.clone() leaves the copy sharing joinFieldList, so a new list of cloned items
        // replaces it.
        ArrayList list = new ArrayList();
        for (int i = 0; i < this.getJoinFieldCount(); i++) {
            list.add(this.getJoinField(i).clone());
        }
        idf.joinFieldList = list;
        return idf;
    }

}
