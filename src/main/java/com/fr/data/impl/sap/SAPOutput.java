/*
 * Holds the four string attributes of one SAP output column and stores them as attributes of a
 * single SAPOutput element, reading back only the attributes present. Setters chain by returning
 * this, and toTableModelData flattens an entry into one row.
 */
package com.fr.data.impl.sap;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class SAPOutput implements XMLable {
	/**
	 * Shared by readXML and writeXML so the tag that is written and the tag that is recognised
	 * stay identical.
	 */
	public static final String XML_TAG = "SAPOutput";
		private String no;
		private String colName;
		private String type;
		private String dataType;
		
		public String getNo() {
			return no;
		}

		public SAPOutput setNo(String no) {
			this.no = no;
			return this;
		}

		public String getColName() {
			return colName;
		}

		public SAPOutput setColName(String colName) {
			this.colName = colName;
			return this;
		}

		public String getType() {
			return type;
		}

		public SAPOutput setType(String type) {
			this.type = type;
			return this;
		}

		public String getDataType() {
			return dataType;
		}

		public SAPOutput setDataType(String dataType) {
			this.dataType = dataType;
			return this;
		}

		/**
		 * Column order is fixed as no, colName, type, dataType, and any caller showing these rows
		 * must use the same order. Unset fields come through as null.
		 */
		public String[] toTableModelData() {
			return new String[] { no, colName, type, dataType };
		}

		public Object clone() throws CloneNotSupportedException {
			SAPOutput clone = new SAPOutput();
			clone.setNo(this.no);
			clone.setColName(this.colName);
			clone.setType(this.type);
			clone.setDataType(this.dataType);
			return super.clone();
		}

		@Override
		public void readXML(XMLableReader reader) {
			// Non-child events are ignored. A missing attribute leaves the matching field as it
			// was instead of clearing it.
			if(!reader.isChildNode()) return;
			
			String no, colName, type, dataType;
			
			String tagName = reader.getTagName();
			if(tagName.equals(SAPOutput.XML_TAG)) {
				if((no = reader.getAttrAsString("no", null)) != null) {
					this.setNo(no);
				}
				
				if((colName = reader.getAttrAsString("colName", null)) != null) {
					this.setColName(colName);
				}
				
				if((type = reader.getAttrAsString("type", null)) != null) {
					this.setType(type);;
				}
				
				if((dataType = reader.getAttrAsString("dataType", null)) != null) {
					this.setDataType(dataType);
					
				}	
			}
		
		}

		@Override
		public void writeXML(XMLPrintWriter writer) {
	        writer.startTAG(SAPOutput.XML_TAG);
	        writer.attr("no", no)
	        	.attr("colName", colName)
	        	.attr("type", type)
	        	.attr("dataType", dataType);
	        writer.end();
		}
}
