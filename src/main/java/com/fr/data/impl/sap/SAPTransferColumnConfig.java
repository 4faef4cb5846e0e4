/*
 * Maps one export column name to a value and marks whether that column is a key. It is stored as
 * an SAPCC element with name and isKey attributes, with the value written as a nested object.
 * equals compares all three fields, while clone is shallow, so the copy shares the value object.
 */
package com.fr.data.impl.sap;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPTransferColumnConfig implements XMLable {
	public static final String XML_TAG = "SAPCC";
	
	private boolean isKey;
	private Object value;
	private String columnName;
	
	public SAPTransferColumnConfig() {
	}
	
    public SAPTransferColumnConfig(boolean isKey, Object value, String columnName) {
    	this.isKey = isKey;
    	this.value = value;
    	this.columnName = columnName;
    }
    
    public boolean isKey() {
		return isKey;
	}

	public void setKey(boolean isKey) {
		this.isKey = isKey;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void readXML(XMLableReader reader) {
        Object value = null;
     
        if (reader.isAttr()) {
            String colName;
        
            if ((colName = reader.getAttrAsString("name", null)) != null) {
               this.columnName = colName;
            }
            // isKey resets to false when the attribute is absent, while the name keeps its
            // previous value.
            this.isKey = reader.getAttrAsBoolean("isKey", false);
        }
        
        if (reader.isChildNode()) {
            // Only an O child carries the value. Any other child element sets the value to an
            // empty string, and the last child read wins.
            if ("O".equals(reader.getTagName())) {
                value = GeneralXMLTools.readObject(reader);
            } else {
                value = "";
            }
            setValue(value);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
            writer.startTAG(XML_TAG).attr("name", this.columnName).attr("isKey", isKey);
            GeneralXMLTools.writeObject(writer, this.value);
            writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof SAPTransferColumnConfig && 
        	((SAPTransferColumnConfig)obj).isKey == isKey &&
        	ComparatorUtils.equals(((SAPTransferColumnConfig)obj).columnName,columnName) && 
        	ComparatorUtils.equals(((SAPTransferColumnConfig)obj).value, value);
    }
    
    public Object clone() throws CloneNotSupportedException {
        return (SAPTransferColumnConfig)super.clone();
    }
}
