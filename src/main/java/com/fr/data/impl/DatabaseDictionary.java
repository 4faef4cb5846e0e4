package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.dialect.GeneralDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A dictionary read straight from a database table: a value column and a text column.
 */
public class DatabaseDictionary extends FormulaDisplayDictionary {

    private static final long serialVersionUID = 1L;
    private static final String XML_TAG = "DBDictAttr";

    private Connection database;
    private String schemaName;
    private String tableName;
    private String keyColumnName;
    private String valueColumnName;

    public DatabaseDictionary() {
        // Key from the first selected column, value from the second, matching the SELECT order in
        // asTableData.
        setKeyColumnIndex(0);
        setValueColumnIndex(1);
    }

    /**
     * SELECT key, value FROM table; names that are not plain are quoted.
     */
    protected TableData asTableData(Calculator calculator) {
        // With no connection, table or key column there is no query; null makes entrys yield no
        // pairs.
        if (database == null || StringUtils.isBlank(tableName) || StringUtils.isBlank(keyColumnName)) {
            return null;
        }
        GeneralDialect dialect = new GeneralDialect();
        // With no value column the key column is selected twice, so each key is shown as itself.
        String value = StringUtils.isBlank(valueColumnName) ? keyColumnName : valueColumnName;
        String sql = "SELECT " + dialect.column2SQL(keyColumnName) + ", " + dialect.column2SQL(value)
                + " FROM " + dialect.table2SQL(new Table(schemaName, tableName));
        // A new data set on every call; the pairs read from it are kept by entrys until reset.
        return new DBTableData(database, sql);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (!reader.isChildNode()) {
            return;
        }
        String tag = reader.getTagName();
        if (XML_TAG.equals(tag)) {
            // Missing attributes become null and replace earlier values.
            schemaName = reader.getAttrAsString("schemaName", null);
            tableName = reader.getAttrAsString("tableName", null);
            keyColumnName = reader.getAttrAsString("keyColumnName", null);
            valueColumnName = reader.getAttrAsString("valueColumnName", null);
        } else if ("Connection".equals(tag) && reader.getAttrAsString("class", null) != null) {
            database = DataCoreXmlUtils.readXMLConnection(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG).attr("schemaName", schemaName).attr("tableName", tableName)
                .attr("keyColumnName", keyColumnName).attr("valueColumnName", valueColumnName).end();
        // The connection follows the attribute tag; readXML matches each child by tag name.
        DataCoreXmlUtils.writeXMLConnection(writer, database);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DatabaseDictionary) || !super.equals(obj)) {
            return false;
        }
        DatabaseDictionary other = (DatabaseDictionary) obj;
        return ComparatorUtils.equals(database, other.database) && ComparatorUtils.equals(schemaName, other.schemaName)
                && ComparatorUtils.equals(tableName, other.tableName)
                && ComparatorUtils.equals(keyColumnName, other.keyColumnName)
                && ComparatorUtils.equals(valueColumnName, other.valueColumnName);
    }

    public int hashCode() {
        // Equal dictionaries have equal table names, so this hash agrees with equals.
        return tableName == null ? 0 : tableName.hashCode();
    }

    public String toString() {
        return "DatabaseDict[" + tableName + "]";
    }
}
