/*
 * Holds the six string attributes of one SAP input parameter entry and stores them as attributes
 * of a single XML element named after the class. Setters return this, so an entry can be built in
 * one chained expression. readXML sets only the attributes that are present, so it fills in an
 * existing object rather than resetting it.
 */
package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPInput implements XMLable {
	private String no;
	private String paraName;
	private String type;
	private String returnName;
	private String dataType;
	private String corresPara;
	
	public String getNo() {
		return no;
	}

	public SAPInput setNo(String no) {
		this.no = no;
		return this;
	}

	public String getParaName() {
		return paraName;
	}

	public SAPInput setParaName(String paraName) {
		this.paraName = paraName;
		return this;
	}

	public String getType() {
		return type;
	}

	public SAPInput setType(String type) {
		this.type = type;
		return this;
	}

	public String getReturnName() {
		return returnName;
	}

	public SAPInput setReturnName(String returnName) {
		this.returnName = returnName;
		return this;
	}

	public String getDataType() {
		return dataType;
	}

	public SAPInput setDataType(String dataType) {
		this.dataType = dataType;
		return this;
	}

	public String getCorresPara() {
		return corresPara;
	}

	public SAPInput setCorresPara(String corresPara) {
		this.corresPara = corresPara;
		return this;
	}

	/**
	 * super.clone already copies every field, so the setter calls only reassign the same String
	 * references. The result is a shallow copy whose strings are shared, which String immutability
	 * makes harmless.
	 */
	public Object clone() throws CloneNotSupportedException {
		SAPInput clone = (SAPInput) super.clone();
		clone.setNo(this.no);
		clone.setParaName(this.paraName);
		clone.setType(this.type);
		clone.setReturnName(this.returnName);
		clone.setDataType(this.dataType);
		clone.setCorresPara(this.corresPara);
		return clone;
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Events that are not child nodes return at once, so attributes are read only when the
		// reader is on a child element whose tag matches below.
		if(!reader.isChildNode()) return;
		
		String no, paraName, type, returnName, dataType, corresPara;
		
		String tagName = reader.getTagName();
		// The expected tag is the class's simple name, which is also what writeXML emits. Renaming
		// the class would stop already written files from being read.
		if(tagName.equals(SAPInput.class.getSimpleName())) {
			if((no = reader.getAttrAsString("no", null)) != null) {
				this.setNo(no);
			}
			
			if((paraName = reader.getAttrAsString("paraName", null)) != null) {
				this.setParaName(paraName);
			}
			
			if((type = reader.getAttrAsString("type", null)) != null) {
				this.setType(type);;
			}
			
			if((returnName = reader.getAttrAsString("returnName", null)) != null) {
				this.setReturnName(returnName);;
			}
			
			if((dataType = reader.getAttrAsString("dataType", null)) != null) {
				this.setDataType(dataType);
				
			}
			
			if((corresPara = reader.getAttrAsString("corresPara", null)) != null) {
				this.setCorresPara(corresPara);
			}	
		}
	
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(SAPInput.class.getSimpleName());
        writer.attr("no", no)
        	.attr("paraName", paraName)
        	.attr("type", type)
        	.attr("returnName", returnName)
        	.attr("dataType", dataType)
        	.attr("corresPara", corresPara);
        writer.end();
	}
	
	
	
}
