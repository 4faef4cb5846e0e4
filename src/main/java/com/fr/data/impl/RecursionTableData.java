/*
 * Builds a parent-child recursive view over another data set. createDataModel resolves a base data
 * set by originalTableDataName, from the embedded source first and then as a clone from
 * DatasourceManager. Failing that, it builds a DBTableData from con, query and parameters. It then
 * wraps the base model in a RecursionDataModel with the indexes of the mark and parent-mark
 * columns. Columns are found by the name fields first, then by the mark strings used as names,
 * then by those strings parsed as integers. getParameters and the two index getters repeat the
 * same base resolution, and a TableDataMap element in readXML installs an embedded source.
 */
package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.AbstractTableDataSource;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

public class RecursionTableData implements TableData, XMLable{
    /**
     * A blank value makes createTableData return null, so the connection-and-query path is used
     * instead.
     */
    private String originalTableDataName;
    /**
     * Holds either a column name or a column index in text form; a parsed index is used directly,
     * with no offset.
     */
    private String markField =  "";
    /**
     * When non-empty, createDataModel prefers this name over markField for the column lookup.
     */
    private String markFieldName =  "";
    private String parentmarkField = "";
    /**
     * When non-empty, createDataModel prefers this name over parentmarkField for the column
     * lookup.
     */
    private String parentmarkFieldName =  "";
    private String separator = ",";
    /**
     * Set to -1 when unset. writeXML writes it only when positive, and readXML falls back to -1
     * when the value attribute is missing.
     */
    private int limitGeneration = -1;
    private Connection con = null;
	private String query = "";
  	private ParameterProvider[] parameters;
    /**
     * Searched before the global DatasourceManager. It is set by setTableDataSource or by a
     * TableDataMap element in readXML.
     */
    private TableDataSource source;

    /**
     * Returns DataModel.EMPTY_DATAMODEL when neither a named data set nor a connection is
     * available. Otherwise it always returns a RecursionDataModel, even when both indexes end up
     * as -1.
     */
    public DataModel createDataModel(Calculator calculator) {
        TableData td = createTableData(getOriginalTableDataName());
        if (td == null) {
            if (getCon() != null) {
                td = new DBTableData(getCon(), getQuery());
                if (getParameters() != null) {
                    ((DBTableData) td).setParameters(getParameters());
                }
            }
        }


        if (td == null) return DataModel.EMPTY_DATAMODEL;
        DataModel gtModel = td.createDataModel(calculator);

        int markFieldIndex = -1;
        int parentmarkFieldIndex = -1;
        // A non-empty name field wins; otherwise the mark string is first tried as a column name.
        // Example: with columns ID and PID and markField "ID", the index is 0 and no parsing
        // happens.
        if (StringUtils.isNotEmpty(markFieldName)) {
            markFieldIndex = getIndexByColumnName(gtModel, markFieldName);
        } else {
            markFieldIndex = getIndexByColumnName(gtModel, markField);
        }
        if (StringUtils.isNotEmpty(parentmarkFieldName)) {
            parentmarkFieldIndex = getIndexByColumnName(gtModel, parentmarkFieldName);
        } else {
            parentmarkFieldIndex = getIndexByColumnName(gtModel, parentmarkField);
        }

        // Parsing runs only when no column matched, and it always uses markField, even if the
        // lookup used markFieldName. So markField "2" means column 2 unless a column is literally
        // named "2". Non-numeric text leaves the index at -1.
        if (markFieldIndex == -1) {
            try {
                markFieldIndex = Integer.parseInt(markField);
            } catch (Exception e) {
                markFieldIndex = -1;
            }
        }
        if (parentmarkFieldIndex == -1) {
            try {
                parentmarkFieldIndex = Integer.parseInt(parentmarkField);
            } catch (Exception e) {
                parentmarkFieldIndex = -1;
            }
        }


        RecursionDataModel recDataModel = new RecursionDataModel(gtModel, markFieldIndex, parentmarkFieldIndex);

        return recDataModel;
    }

    public DataModel createDataModel(Calculator calculator, String formulaName) {
        return this.createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int execWithOutCalculate) {
        return this.createDataModel(calculator);
    }


    /**
     * A linear scan that returns the first matching column. Any exception from the model, such as
     * a failing query, becomes -1, the same as a missing column.
     */
    private int getIndexByColumnName(DataModel dataModel, String columnName) {
        try {
            int count = dataModel.getColumnCount();
            for (int i = 0; i < count; i++) {
                if (ComparatorUtils.equals(dataModel.getColumnName(i), columnName)) {
                    return i;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return -1;
    }


    /**
     * Returns null for a blank name or when nothing is found. An embedded data set is cloned, so
     * callers work on a copy rather than the stored instance. A global lookup failure is only
     * logged and yields null, unlike in NameTableData.
     */
    protected TableData createTableData(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }

        // 先从自带的数据源查找并克隆，找不到再从全局数据源中克隆
        TableData tableData = source == null ? null : source.getTableData(name);
        if (tableData == null) {
            DatasourceManager datasourceManager = DatasourceManager.getInstance();
            try {
                tableData = DataCoreUtils.getClonedTableData(datasourceManager, name);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        } else {
            try {
                tableData = (TableData) tableData.clone();
            } catch (CloneNotSupportedException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                tableData = null;
            }
        }
        return tableData;
    }

    public String getMarkFieldName() {
        return markFieldName;
    }

    public String getParentmarkFieldName() {
        return parentmarkFieldName;
    }

    public void setMarkFieldName(String markFieldName) {
        this.markFieldName = markFieldName;
    }

    public void setParentmarkFieldName(String parentmarkFieldName) {
        this.parentmarkFieldName = parentmarkFieldName;
    }

    /**
     * Unlike createDataModel, this ignores markFieldName and parses markField first. Only
     * non-numeric or null text triggers building the base data set and looking the text up as a
     * column name. That lookup creates the data set's model. Returns -1 when no data set is
     * available or no column has that name.
     */
    public int getMarkFieldIndex() {
        int index;
        try {
        	index = Integer.parseInt(markField);
        } catch (Exception e) {
        	//可能用的是列名称, markField没有保存索引, 需要从数据集中查找列的位置
            TableData tableData = createTableData(getOriginalTableDataName());
            if (tableData == null) {
                if (getCon() != null) {
                    tableData = new DBTableData(getCon(), getQuery());
                    if (getParameters() != null) {
                        ((DBTableData) tableData).setParameters(getParameters());
                    }
                }
            }
            if ( tableData == null ){
            	return -1;
            }
    		// Uses a new calculator, independent of any caller's calculator, to build the model
    		// for the name lookup.
    		Calculator cal = Calculator.createCalculator();
    		DataModel dm = tableData.createDataModel(cal);
    		index = getIndexByColumnName(dm,markField);
        }
        return index;
    }

    public void setMarkFields(String markField) {
        this.markField = markField;
    }

    public String getParentmarkFields() {
        return parentmarkField;
    }

    /**
     * Follows the same steps as getMarkFieldIndex, applied to parentmarkField.
     */
    public int getParentmarkFieldIndex() {
        int index;
        try {
        	index = Integer.parseInt(parentmarkField);
        } catch (Exception e) {
        	//可能用的是列名称, parentmarkField没有保存索引, 需要从数据集中查找列的位置
            TableData tableData = createTableData(getOriginalTableDataName());
            if (tableData == null) {
                if (getCon() != null) {
                    tableData = new DBTableData(getCon(), getQuery());
                    if (getParameters() != null) {
                        ((DBTableData) tableData).setParameters(getParameters());
                    }
                }
            }
            if ( tableData == null ){
            	return -1;
            }
    		Calculator cal = Calculator.createCalculator();
    		DataModel dm = tableData.createDataModel(cal);
    		index = getIndexByColumnName(dm,parentmarkField);
        }
        return index;
    }

    public void setParentmarkFields(String parentmarkField) {
        this.parentmarkField = parentmarkField;
    }

    /**
     * Runs once per child element. Each recognised tag overwrites one setting, so a later
     * duplicate wins.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("markFields".equals(tagName)) {
            	markField = reader.getElementValue();
            }
            if ("parentmarkFields".equals(tagName)) {
            	parentmarkField = reader.getElementValue();
            }
            if ("markFieldsName".equals(tagName)) {
                markFieldName = reader.getElementValue();
            }
            if ("parentmarkFieldsName".equals(tagName)) {
                parentmarkFieldName = reader.getElementValue();
            }
            if ("originalTableDataName".equals(tagName)) {
                this.setOriginalTableDataName(reader.getElementValue());
            }
            // Connection or Database elements are read only when they carry a class attribute.
            if(("Connection".equals(tagName) || "Database".equals(tagName)) && reader.getAttrAsString("class", null) != null){
                this.setCon(DataCoreXmlUtils.readXMLConnection(reader));
            }
            if ("Query".equals(tagName)) {
                this.setQuery(reader.getElementValue());
            }
            if ("Parameters".equals(tagName)) {
                this.setParameters(StableXMLUtils.readParameters(reader));
            }
            if ("limitGeneration".equals(tagName)) {
                this.limitGeneration = reader.getAttrAsInt("value", -1);
            }
            if("TableDataMap".equals(tagName)){
                // Replaces any previously set source with a new embedded one, filled from this
                // element.
                this.source = new SimpleTableDataSource();
                source.readXML(reader);
            }
        }
    }

    /**
     * Empty settings are omitted, so reading the output back keeps the field defaults. The
     * embedded source is not written here; writeXMLWithSource appends it.
     */
    public void writeXML(XMLPrintWriter writer) {
        if (StringUtils.isNotEmpty(markField)) {
            writer.startTAG("markFields");
            writer.textNode(markField + "");
            writer.end();
        }
        if (StringUtils.isNotEmpty(parentmarkField)) {
            writer.startTAG("parentmarkFields");
            writer.textNode(parentmarkField + "");
            writer.end();
        }
        if (StringUtils.isNotEmpty(markFieldName)) {
            writer.startTAG("markFieldsName");
            writer.textNode(markFieldName);
            writer.end();
        }
        if (StringUtils.isNotEmpty(parentmarkFieldName)) {
            writer.startTAG("parentmarkFieldsName");
            writer.textNode(parentmarkFieldName);
            writer.end();
        }
        if (! StringUtils.isEmpty(this.getOriginalTableDataName())) {
            writer.startTAG("originalTableDataName");
            writer.textNode(this.getOriginalTableDataName());
            writer.end();
        }
        if (this.limitGeneration > 0) {
            writer.startTAG("limitGeneration").attr("value", limitGeneration).end();
        }
        DataCoreXmlUtils.writeXMLConnection(writer, con);
        if (StringUtils.isNotEmpty(query)) writer.startTAG("Query").textNode(query).end();
        StableXMLUtils.writeParameters(writer, parameters);

    }

    /**
     * Compares only the mark strings, separator, base name and limitGeneration. The name fields,
     * connection, query, parameters and source do not affect equality.
     */
    public boolean equals(Object obj) {
        return (obj instanceof RecursionTableData)
               && ComparatorUtils.equals(((RecursionTableData) obj).markField, this.markField)
               && ComparatorUtils.equals(((RecursionTableData) obj).parentmarkField, this.parentmarkField)
               && ComparatorUtils.equals(((RecursionTableData) obj).separator, this.separator)
               && ComparatorUtils.equals(((RecursionTableData) obj).originalTableDataName, this.originalTableDataName)
               && (((RecursionTableData) obj).limitGeneration == this.limitGeneration);
    }

    /**
     * Writes the settings first, then the embedded source wrapped in XMLOPTableDataSource when one
     * is set.
     */
    public void writeXMLWithSource(XMLPrintWriter writer){
        this.writeXML(writer);
        if(source != null){
            XMLOPTableDataSource xmlSource = new XMLOPTableDataSource(source);
            xmlSource.writeXML(writer);
        }
    }

    /**
     * Object.clone copies references, so the clone shares the con, parameters array and source
     * with the original.
     */
    public Object clone() throws CloneNotSupportedException {
    	RecursionTableData data = (RecursionTableData)super.clone();
    	data.setMarkFields(markField);
    	data.setParentmarkFields(parentmarkField);
    	data.separator = separator;
    	data.limitGeneration = limitGeneration;
        data.setCon(getCon());
        data.setQuery(getQuery());
        return data;
    }





    /**
     * Parameters come from the resolved base data set, or from a DBTableData built from the
     * connection and query. With neither, the result is an empty Parameter array.
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        TableData td = createTableData(getOriginalTableDataName());
        if (td == null && getCon() != null) {
            td = new DBTableData(getCon(), getQuery());
            if (getParameters() != null) {
                ((DBTableData) td).setParameters(getParameters());
            }
        }
        return td == null ? new Parameter[0] : td.getParameters(calculator);
    }

    public void setTableDataSource(TableDataSource source){
        this.source = source;
    }

    public String getOriginalTableDataName() {
        return originalTableDataName;
    }

    public void setOriginalTableDataName(String originalTableDataName) {
        this.originalTableDataName = originalTableDataName;
    }

    public Connection getCon() {
        return con;
    }

    public void setCon(Connection con) {
        this.con = con;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public ParameterProvider[] getParameters() {
        return parameters;
    }

    public void setParameters(ParameterProvider[] parameters) {
        this.parameters = parameters;
    }

    /**
     * Gives readXML a concrete AbstractTableDataSource to fill from a TableDataMap element.
     */
    private static class SimpleTableDataSource extends AbstractTableDataSource {
  }
}
