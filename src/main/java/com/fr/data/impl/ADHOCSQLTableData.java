/*
 * Ad hoc table data defined by a connection name and an SQL query, on top of the description and
 * semantic kept by ADHOCTableData. createDataModel looks up the named connection in
 * DatasourceManager, runs the query through a new DBTableData and wraps the result with the
 * semantic in an ADHOCDataModel. XML and JSON handling first lets the parent handle its own
 * fields, then adds the two fields here, and the writers skip empty values. Unlike the parent's
 * parseJSON, a key missing from the JSON leaves the current connection name or query unchanged
 * instead of clearing it.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.Semantic;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The sql table data.
 *
 */
public class ADHOCSQLTableData extends ADHOCTableData{
	
	/**
	 * Written as "type" in createJSON and used by the parent to build the icon class, e.g.
	 * "adhoc_design_list_icon_1".
	 */
	public static int TYPE = 1; 

	@Override
	public int getType() {
		return TYPE;
	}

	private String dbConnectionName = null;

	private String query = null;

	public ADHOCSQLTableData() {
	}

	public ADHOCSQLTableData(String dbConnectionName, String query, String description, Semantic semantic) {
		this.dbConnectionName = dbConnectionName;
		this.query = query;

		setDescription(description);
		setSemantic(semantic);
	}

    /**
     * @return the data model of the query, or an empty model if the query or the connection name is empty.
     */ 
	public DataModel createDataModel(Calculator cal) {
		DatasourceManager pm = DatasourceManager.getInstance();

		// Both strings must be non-empty, otherwise no connection lookup happens and the shared
		// empty model is returned.
		if (StringUtils.isNotEmpty(this.query) && StringUtils.isNotEmpty(this.dbConnectionName)) {
			// A new DBTableData is built on every call, so the query runs again each time a model
			// is created.
			TableData tbl = new DBTableData(pm.getConnection(this.dbConnectionName), this.query);
			return new ADHOCDataModel(tbl.createDataModel(cal), getSemantic());
		}

		return DataModel.EMPTY_DATAMODEL;
	}
    
    /**
     * @return the db connection name.
     */
    public String getDbConnectionName() {
        return dbConnectionName;
    }


    /**
     * @param dbConnectionName the database connection name.
     */
    public void setDbConnectionName(String dbConnectionName) {
        this.dbConnectionName = dbConnectionName;
    }

    /**
     * @return query.
     */
    public String getQuery() {
        return query;
    }


    /**
     * @param querySql query
     */
    public void setQuery(String querySql) {
        this.query = querySql;
    }
    
	/**
	 * Used by XMLable's subclass to read XMLable object from a xml reader.
	 * 
	 * @param reader
	 *            xml reader.
	 */
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		// The parent handles Description and Semantic tags and this level handles only its own
		// two, so other tags are ignored.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("DBConnectionName".equals(tagName)) {
				this.setDbConnectionName(reader.getElementValue());
			} else if ("Query".equals(tagName)) {
				this.setQuery(reader.getElementValue());
			}
		}
	}

	/**
	 * Writes the data as the xml tag.
	 * 
	 * @param writer
	 *            The output writer.
	 */
	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// Empty or null values write no tag, so after reading back they stay null.
		if (StringUtils.isNotEmpty(this.dbConnectionName)) {
			writer.startTAG("DBConnectionName").textNode(
					this.dbConnectionName).end();
		}
		if (StringUtils.isNotEmpty(this.query)) {
			writer.startTAG("Query").textNode(
					this.query).end();
		}
	}
	
	//////////////////////////////////json method 
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		// Missing keys keep the current value, so parsing into a used object can keep an old
		// query.
		if(jo.has("dbConnectionName")){
			this.setDbConnectionName(jo.getString("dbConnectionName"));
		}
		if(jo.has("query")){
			this.setQuery(jo.getString("query"));
		}
	}
	
	public JSONObject createJSON() throws Exception{
		JSONObject jo = super.createJSON();
		// The type code is written so that a reader can tell the SQL variant from the named one.
		jo.put("type", TYPE);
		if(StringUtils.isNotEmpty(dbConnectionName)){
			jo.put("dbConnectionName", this.getDbConnectionName());
		}
		if (StringUtils.isNotEmpty(query)) {
			jo.put("query", this.getQuery());
		}
		return jo;
	}
	
	public boolean equals(Object obj) {
		// Two instances are equal only when connection name, query, description and semantic all
		// match.
		return obj instanceof ADHOCSQLTableData && ComparatorUtils.equals(this.dbConnectionName, ((ADHOCSQLTableData) obj).dbConnectionName)
				&& ComparatorUtils.equals(this.query, ((ADHOCSQLTableData) obj).query)
				&& ComparatorUtils.equals(this.getDescription(), ((ADHOCSQLTableData) obj).getDescription())
				&& ComparatorUtils.equals(this.getSemantic(), ((ADHOCSQLTableData) obj).getSemantic());
	}
	
    /**
     * @return clone.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        ADHOCSQLTableData cloned = (ADHOCSQLTableData) super.clone();
        // Strings are immutable, so reassigning the same references is enough; the parent clone
        // has already handled the semantic.
        cloned.setDbConnectionName(dbConnectionName);
        cloned.setQuery(query);
        return cloned;
    }

}
