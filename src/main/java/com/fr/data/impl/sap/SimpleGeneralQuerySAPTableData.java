package com.fr.data.impl.sap;

import com.fr.base.ParameterHelper;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * @Class SimpleGeneralQuerySAPTableData
 * @Description 透明表数据源
 *
 */
public class SimpleGeneralQuerySAPTableData extends SAPTableData {
    
	private String tableName; 
	private String selectClaus;  
	private String whereClaus; 
    
    /**
     * 构造函数.
     */
    public SimpleGeneralQuerySAPTableData () {
        super(); 
    }

    /**
     * Sets the table name.
     *
     * @param tableName the table name
     */
    public void setTableName(String tableName) {
    	this.tableName=tableName;
    }

    /**
     * Returns the table name.
     *
     * @return the table name.
     * @see #setTableName(java.lang.String)
     */
    public String getTableName() {
        return this.tableName;
    }

    /**
     * Sets the select clauses.
     *
     * @param selectClaus the select clauses
     */
    public void setSelectClaus(String selectClaus) {    
        this.selectClaus = selectClaus;
    }

    /**
     * Returns the select clauses.
     *
     * @return the select clauses.
     * @see #setSelectClaus(String)
     */
    public String getSelectClaus() {
        return this.selectClaus;
    }

    /**
     * Sets the where clauses.
     *
     * @param whereClaus the where clauses
     */
    public void setWhereClaus(String whereClaus) {
        this.whereClaus = whereClaus; 
    }

    /**
     * Returns the where clauses.
     *
     * @return the where clauses.
     * @see #setWhereClaus(String)
     */
    public String getWhereClaus() {
        return this.whereClaus;
    }

    /**
     * Creates data model.
     *
     * @return the data model, or null if the table name or select clauses are blank
     */
    public DataModel createDataModel(Calculator calculator) {        
		// Without a table name or select clauses there is nothing to query, so no model is built.
		if(StringUtils.isBlank(tableName) || StringUtils.isBlank(selectClaus))
			return null;
		
		ParameterProvider[] parameters = processParameters(calculator);
		// The table name is resolved against the current parameters and then trimmed before use as
		// the SAP table name.
		String sapTabeName = trimString(ParameterHelper.analyzeCurrentContextTableData4Templatee(tableName, parameters));
		// Each clause string is turned into an array after parameter substitution; the where
		// clauses get a further pass in place below.
		String[] selectcs = rightString(selectClaus, parameters);
		String[] whereCs = rightString(whereClaus, parameters);
		rightWhereString(whereCs);
		// The connection name comes from the parent SAPTableData.
		return new SimpleGeneralQuerySAPDataModel(this.connectionName, sapTabeName, selectcs, whereCs);			
    }
    
    /**
     * This method is invoked when reading XML object.
     *
     * @param reader  the reader creates object from XML file.
     * @see XMLReadable
     */
    @Override
    public void readXML(XMLableReader reader) {    	
    	super.readXML(reader);
        if(reader.isChildNode()) {
        	String tagName = reader.getTagName();
            // Each call handles one child node, matched by tag; tags must match those written in
            // writeXML. A missing attribute or empty element leaves the current value unchanged.
            if ("SGQSAPTableDataAttr".equals(tagName)) {
            	String name = reader.getAttrAsString("tableName", null);
            	 if (name != null) {
            		  	setTableName(name);  
                 }
            } else if ("WCS".equals(tagName)) {
            	String tmp = reader.getElementValue();
            	if (tmp != null) {
            		setWhereClaus(tmp); 
            	}
            } else if ("SCS".equals(tagName)) {
            	String tmp = reader.getElementValue();
            	if (tmp != null) {
            		setSelectClaus(tmp);
            	}
            }
        }
    }

    /**
     * Writes the data sourcedescribe object to xml.
     *
     * @param writer object represents the XML file.
     * @see XMLable
     */
    @Override
    public void writeXML(XMLPrintWriter writer) {        
        super.writeXML(writer);    	
        // The attribute tag is always written, even when the table name is null, so reading it
        // back leaves the name unset.
        writer.startTAG("SGQSAPTableDataAttr");
        if(this.tableName != null) {
        	writer.attr("tableName", getTableName());
        }    
        writer.end();
        // Clause tags are skipped when null, so the reader keeps its defaults for them.
        if (this.selectClaus != null) {
        	writer.startTAG("SCS");        	
        	writer.textNode(this.selectClaus);
        	writer.end();
        }
        if (this.whereClaus != null) {
        	writer.startTAG("WCS");
        	writer.textNode(this.whereClaus);
        	writer.end();
        }
    }
}
