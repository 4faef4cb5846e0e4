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

/*
 * table data , consists of a dbtable data name.
 */
public class ADHOCNamedTableData extends ADHOCTableData{
	
	/**
	 * Used by getType, so it also drives the icon class ("adhoc_design_list_icon_0") and the JSON
	 * "type" value. It must differ from ADHOCSQLTableData.TYPE (1).
	 */
	public static int TYPE = 0; 

	@Override
	public int getType() {
		return TYPE;
	}
	
	private String dbTableDataName = null;

	public ADHOCNamedTableData() {
	}

	public ADHOCNamedTableData(String dbTableDataName, String description, Semantic semantic) {
		this.dbTableDataName = dbTableDataName;

		setDescription(description);
		setSemantic(semantic);
	}

	/**
	 * @return the data model of the named table data, or an empty model if the name is empty or no such table data exists.
	 */
	public DataModel createDataModel(Calculator cal) {
		DatasourceManager pm = DatasourceManager.getInstance();

		// An empty name or a name unknown to DatasourceManager gives EMPTY_DATAMODEL, not null. A
		// found model is wrapped with this object's semantic.
		if (StringUtils.isNotEmpty(this.dbTableDataName)) {
            TableData tbl = pm.getTableData(this.dbTableDataName);
            if (tbl != null) {
                return new ADHOCDataModel(tbl.createDataModel(cal), getSemantic());
            }
        }

        return DataModel.EMPTY_DATAMODEL;
	}
    
    /**
     * @return the database table data name.
     */
    public String getDbTableDataName() {
        return dbTableDataName;
    }


    /**
     * @param dbTableDataName the database table data name.
     */
    public void setDbTableDataName(String dbTableDataName) {
        this.dbTableDataName = dbTableDataName;
    }

	/**
	 * Used by XMLable's subclass to read XMLable object from a xml reader.
	 * 
	 * @param reader
	 *            xml reader.
	 */
	public void readXML(XMLableReader reader) {
		// Super handles Description and Semantic on the same node. This method only adds its own
		// tag, which must match the one written in writeXML.
		super.readXML(reader);
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if ("DBTableDataName".equals(tagName)) {
				this.setDbTableDataName(reader.getElementValue());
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
		// An empty name is not written, so after a round trip it reads back as null.
		if (StringUtils.isNotEmpty(this.dbTableDataName)) {
			writer.startTAG("DBTableDataName").textNode(this.dbTableDataName).end();
		}
	}
	
	//////////////////////////////////json method 
	public void parseJSON(JSONObject jo) throws Exception{
		super.parseJSON(jo);
		// A missing key keeps the current name, unlike description and semantic, which super
		// resets to null.
		if(jo.has("dbTableDataName")){
			this.setDbTableDataName(jo.getString("dbTableDataName"));
		}
	}
	
	public JSONObject createJSON() throws Exception{
		JSONObject jo = super.createJSON();
		// Lets the JSON tell this type (0) apart from the SQL type (1).
		jo.put("type", TYPE);
		if(StringUtils.isNotEmpty(dbTableDataName)){
			jo.put("dbTableDataName", this.getDbTableDataName());
		}
		return jo;
	}

	/**
	 * Compares description, table data name and semantic. It does not call super.equals, and an
	 * object of another subclass never matches.
	 */
	public boolean equals(Object obj) {
		return obj instanceof ADHOCNamedTableData && ComparatorUtils.equals(this.getDescription(), ((ADHOCNamedTableData) obj).getDescription())
				&& ComparatorUtils.equals(dbTableDataName, ((ADHOCNamedTableData) obj).dbTableDataName)
				&& ComparatorUtils.equals(this.getSemantic(), ((ADHOCNamedTableData) obj).getSemantic());
	}
	
    /**
     * @return clone.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // Super already deep-copies the semantic. The name is an immutable String, so sharing the
        // reference is enough.
        ADHOCNamedTableData cloned = (ADHOCNamedTableData) super.clone();
        cloned.setDbTableDataName(dbTableDataName);
        return cloned;
    }
}
