/*
 * Describes one export job: the name of the SAP table data to read, the target database name and
 * Table, a submit mode, and an ordered list of column configurations. It is stored as an
 * SAPTRANSFER element whose attributes carry the names and mode. Its children are the Table and
 * one SAPCC element per column config, read back in document order.
 */
package com.fr.data.impl.sap;

import com.fr.data.core.db.dml.Table;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据导出对象。
 * 
 */
public class SAPTransfer implements XMLable {
	public static final String XML_TAG = "SAPTRANSFER";
	
	/**
	 * Submit modes are stored in the stype attribute. Insert is both the field default and the
	 * fallback when the attribute is missing.
	 */
	public static final int SUBMIT_TYPE_INSERT = 0;
	
	public static final int SUBMIT_TYPE_INTELLI = 1;
	
	public static final int SUBMIT_TYPE_UPDATE = 2;
	
	public static final int SUBMIT_TYPE_DELETE = 3;
	
	private String SAPTableDataName;
	private String exportDataBaseName;
    private Table exportTable;
    private int submitType = SUBMIT_TYPE_INSERT;
    /**
     * Raw list holding only SAPTransferColumnConfig instances, since getColumnConfig and
     * getColumnConfigs cast every element to that type.
     */
    private List columnConfigList = new ArrayList();
    
    public String getSAPTableDataName() {
		return SAPTableDataName;
	}

	public void setSAPTableDataName(String SAPTableDataName) {
		this.SAPTableDataName = SAPTableDataName;
	}

	public String getExportDataBaseName() {
		return exportDataBaseName;
	}

	public void setExportDataBaseName(String exportDataBaseName) {
		this.exportDataBaseName = exportDataBaseName;
	}

	public Table getExportTable() {
		return exportTable;
	}

	public void setExportTable(Table exportTable) {
		this.exportTable = exportTable;
	}

	public int getColumnConfigCount() {
        return this.columnConfigList.size();
    }
    
    public void addColumnConfig(SAPTransferColumnConfig columnConfig) {
        this.columnConfigList.add(columnConfig);
    }
    
    public SAPTransferColumnConfig getColumnConfig(int index) {
        return (SAPTransferColumnConfig)this.columnConfigList.get(index);
    }
    
    public void removeAllColumnConfig() {
        this.columnConfigList.clear();
    }
    
    /**
     * Returns a new array, so callers can reorder it without touching the stored list, but its
     * elements are the stored objects.
     */
    public SAPTransferColumnConfig[] getColumnConfigs() {
        return (SAPTransferColumnConfig[])this.columnConfigList.toArray(new SAPTransferColumnConfig[0]);
    }

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    public void readXML(XMLableReader reader) {
     
        // Clearing the column configs when the element's attributes are read means a re-read
        // replaces the list rather than appending to it.
        if (reader.isAttr()) {
            this.removeAllColumnConfig();
            this.SAPTableDataName = reader.getAttrAsString("sapname", null);
            this.exportDataBaseName = reader.getAttrAsString("dbname", null);
            this.submitType = reader.getAttrAsInt("stype", SUBMIT_TYPE_INSERT);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                this.exportTable = new Table();
                reader.readXMLObject(this.exportTable);
            } else if ("SAPCC".equals(tagName)) {
                SAPTransferColumnConfig sapCC = new SAPTransferColumnConfig();
                reader.readXMLObject(sapCC);
                this.addColumnConfig(sapCC);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // This literal must stay equal to XML_TAG, which the manager checks when reading nested
        // transfers.
        writer.startTAG("SAPTRANSFER")
                .attr("sapname", this.SAPTableDataName)
                .attr("dbname", this.exportDataBaseName)
                .attr("stype", this.submitType);
        if (this.exportTable != null) {
            this.exportTable.writeXML(writer);
        }
        for (int i = 0; i < this.columnConfigList.size(); i++) {
            ((SAPTransferColumnConfig)this.columnConfigList.get(i)).writeXML(writer);
        }
        writer.end();
    }
    
    public Object clone() throws CloneNotSupportedException {
    	SAPTransfer dt = (SAPTransfer)super.clone();
        // A fresh list keeps additions or removals on the copy from reaching the source. The
        // column config objects themselves are still shared; only the Table is cloned.
        dt.columnConfigList = new ArrayList();
        for (int i = 0; i < this.columnConfigList.size(); i++) {
            dt.columnConfigList.add(this.columnConfigList.get(i));
        }
        if (this.exportTable != null) {
            dt.exportTable = (Table)this.exportTable.clone();
        }
        return dt;
    }
}
