/*
 * Writes data-layer objects (connections, table data, stored procedures, dictionaries, conditions,
 * comparators, tree-node fields, data sources) to XML and rebuilds them from it. Each writer opens
 * a tag and stores the object's runtime class name in a "class" attribute, plus an optional
 * "name". It then hands the writer to the object's own writeXML and closes the tag; a null object
 * produces no output. Each reader reads that "class" attribute and picks a concrete type, either
 * by matching known or older class-name suffixes or by reflective creation, then lets the new
 * instance read the element body. What a failed creation returns (null or a default instance)
 * differs per type, and readXMLConnectionMap also replaces the connections held by the shared
 * DatasourceManager.
 */
package com.fr.data.core;

import com.fr.base.ClassComparator;
import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.condition.ObjectCondition;
import com.fr.data.condition.XMLAListField;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.core.datasource.FileDataSource;
import com.fr.data.core.datasource.URLDataSource;
import com.fr.data.impl.Connection;
import com.fr.data.impl.CustomDictionary;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseDictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.JNDIDatabaseConnection;
import com.fr.data.impl.MultiTDTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.RecursionTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataSource;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

public class DataCoreXmlUtils {
    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DataCoreXmlUtils() {
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }

    /**
     * The class attribute written here is what readXMLConnection matches to choose the type it
     * creates; a null connection leaves no Connection element at all.
     */
    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        if (connection == null) return;
        writer.startTAG("Connection");
        if (name != null) writer.attr("name", name);
        writer.attr("class", connection.getClass().getName());
        connection.writeXML(writer);
        writer.end();
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLTableData(writer, tableData, false);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, boolean writeSource) {
        writeXMLTableData(writer, tableData, null, writeSource);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLTableData(writer, tableData, name, false);
    }

    /**
     * The TableDatas wrapper is always written, so a null or empty array gives an empty element;
     * null entries add no child because writeXMLTableData returns early, and entries carry no name
     * and no source.
     */
    public static void writeXMLTableDataArray(XMLPrintWriter writer, TableData[] tableDatas) {
        writer.startTAG("TableDatas");
        int length = tableDatas == null ? 0 : tableDatas.length;

        for (int i = 0; i < length; i++) {
            writeXMLTableData(writer, tableDatas[i], null, false);
        }
        writer.end();
    }

    /**
     * writeSource only matters for MultiTDTableData and RecursionTableData, which then use
     * writeXMLWithSource; every other type ignores the flag and uses plain writeXML.
     */
    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name, boolean writeSource) {
        if (tableData == null) return;
        writer.startTAG("TableData");
        if (name != null) writer.attr("name", name);
        writer.attr("class", tableData.getClass().getName());
        if (writeSource && tableData instanceof MultiTDTableData) {
            ((MultiTDTableData) tableData).writeXMLWithSource(writer);
        } else if (writeSource && tableData instanceof RecursionTableData) {
            ((RecursionTableData) tableData).writeXMLWithSource(writer);
        } else {
            tableData.writeXML(writer);
        }
        writer.end();
    }

    /**
     * Same tag layout as the other writers, so readXMLStoreProcedure can check the class suffix.
     */
    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure storeProcedure, String name) {
        if (storeProcedure == null) return;
        writer.startTAG("StoreProcedure");
        if (name != null) writer.attr("name", name);
        writer.attr("class", storeProcedure.getClass().getName());
        storeProcedure.writeXML(writer);
        writer.end();
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        writeXMLDictionary(writer, dictionary, null);
    }

    /**
     * Wraps the dictionary's own XML in a Dictionary tag with name and class attributes; nothing
     * is written for null.
     */
    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary, String name) {
        if (dictionary == null) return;
        writer.startTAG("Dictionary");
        if (name != null) writer.attr("name", name);
        writer.attr("class", dictionary.getClass().getName());
        dictionary.writeXML(writer);
        writer.end();
    }

    /**
     * 读取DataFunction，旧的包名会被替换为当前的包名
     */
    public static DataFunction readXMLDataFunction(String clsName) {
        // The two replacements run in order so both older prefixes reach the current package:
        // "com.fr.data.function.X" becomes "com.fr.data.impl.function.X" and then
        // "com.fr.data.util.function.X"; swapped, the first form would stop at the middle package.
        clsName = StableUtils.replaceAllString(clsName, "com.fr.data.function", "com.fr.data.impl.function");
        clsName = StableUtils.replaceAllString(clsName, "com.fr.data.impl.function", "com.fr.data.util.function");
        try {
            // Needs a public no-arg constructor; a missing class, failed cast or constructor error
            // is logged and a NoneFunction is returned instead, so the result is never null.
            return (DataFunction) GeneralUtils.classForName(clsName).newInstance();
        } catch (Exception exp) {

            FRLogger.getLogger().error(exp.getMessage(), exp);
        }

        return new NoneFunction();
    }

    /**
     * Reads a container whose child Connection elements each carry a name, and puts each one into
     * the DatasourceManager singleton under that name; the value returned is whatever was last
     * assigned to obj.
     */
    public static Connection readXMLConnectionMap(XMLableReader reader) {
        final DatasourceManager dm = DatasourceManager.getInstance();

        XMLObject xmlObject = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isAttr()) {
                    //读之前先清空Connection集合
                    dm.clearAllConnection();
                }
                if (reader.isChildNode()) {
                    if ("Connection".equals(reader.getTagName())) {
                        String name = null;
                        String txt;
                        if ((txt = reader.getAttrAsString("name", null)) != null) {
                            name = txt;
                        }
                        // A Connection child without a name attribute is skipped without reading
                        // its body.
                        if (name == null) return;
                        obj = DataCoreXmlUtils.readXMLConnection(reader);
                        // A null from readXMLConnection (no class attribute or failed creation) is
                        // stored as is under the name.
                        dm.putConnection(name, (Connection) obj);
                    }
                }
            }
        };
        reader.readXMLObject(xmlObject);
        return (Connection) xmlObject.getObject();
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        Connection connection = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            // indexOf(...) > 0 needs the fragment after the first character, so any class name
            // containing ".JDBCDatabase" or ".JNDIDatabase" maps to the built-in types;
            // ".NameDatabase" must be the exact suffix, so other names fall through to reflection.
            if (txt.indexOf(".JDBCDatabase") > 0) {
                connection = new JDBCDatabaseConnection();
            } else if (txt.indexOf(".JNDIDatabase") > 0) {
                connection = new JNDIDatabaseConnection();
            } else if (txt.endsWith(".NameDatabase")) {
                connection = new NameDatabaseConnection();
            } else {
                try {
                    connection = (Connection) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception e) {

                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
            // 读取该connection的XML信息.
            if (connection != null) {
                // The body is read only when an instance exists; with no class attribute or a
                // failed creation the method returns null.
                reader.readXMLObject(connection);
            }
        }
        return connection;
    }

    public static StoreProcedure readXMLStoreProcedure(XMLableReader reader) {
        StoreProcedure storeProcedure = null;
        String txt;
        // Created up front, so the result is never null; its body is filled only when the class
        // attribute ends with ".StoreProcedure", otherwise an empty instance comes back.
        storeProcedure = new StoreProcedure();
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            if (txt.endsWith(".StoreProcedure")) {
                reader.readXMLObject(storeProcedure);
            }
        }
        return storeProcedure;
    }

    public static TableData readXMLTableData(XMLableReader reader) {
        TableData tableData = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            // "$1" is Java's name for the first anonymous class inside TableData; it maps to the
            // shared EMPTY_TABLEDATA and its body is not read.
            if (txt.endsWith(".TableData$1")) {
                tableData = TableData.EMPTY_TABLEDATA;
            } else {
                boolean isDBTabData = txt.endsWith(".DBTableData") || txt.endsWith(".JDBCTableData") ? true : false;
                // Names ending in ".DBTableData" or ".JDBCTableData", and the bare name
                // "JDBCTableData", all become a DBTableData.
                if (isDBTabData || txt.equals("JDBCTableData")) {
                    tableData = new DBTableData();
                } else if (txt.endsWith(".EmbeddedTableData")) {
                    tableData = new EmbeddedTableData();
                } else if (txt.endsWith(".NameTableData")) {
                    tableData = new NameTableData();
                } else if (txt.endsWith(".GlobalRecursionTableData")) {
                    tableData = new RecursionTableData();
                } else {
                    try {
                        tableData = (TableData) GeneralUtils.classForName(txt).newInstance();
                    } catch (Exception exp) {
                        // Here a failed reflective creation returns null without logging and
                        // without reading the body.
                        return null;
                    }
                }

                reader.readXMLObject(tableData);
            }
        }
        return tableData;
    }

    public static Dictionary readXMLDictionary(XMLableReader reader) {
        Dictionary dict = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            // Suffix groups: TableDataDict/TableDataMap give TableDataDictionary; DBDict, DBMap,
            // JDBCMap and SimpleDBMap give DatabaseDictionary; CustomDictionary, CustomDict,
            // CustomMap and ListMap give CustomDictionary.
            boolean isTableDataDict = txt.endsWith(".TableDataDict") || txt.endsWith(".TableDataMap") ? true : false;
            boolean isDBDict = txt.endsWith(".DBDict") || txt.endsWith(".DBMap") ? true : false;
            boolean isJDBCDict = txt.endsWith(".JDBCMap") || txt.endsWith(".SimpleDBMap") ? true : false;
            boolean isDatabaseDict = isDBDict || isJDBCDict ? true : false;
            boolean isCustomDct = txt.endsWith(".CustomDictionary") || txt.endsWith(".CustomDict") ? true : false;
            boolean isCustomMap = txt.endsWith(".CustomMap") || txt.endsWith(".ListMap") ? true : false;

            if (txt.endsWith(".TableDataDictionary") || isTableDataDict) {
                dict = new TableDataDictionary();
            } else if (txt.endsWith(".DatabaseDictionary") || isDatabaseDict) {
                dict = new DatabaseDictionary();
            } else if (isCustomDct || isCustomMap) {
                dict = new CustomDictionary();
            } else {
                try {
                    dict = (Dictionary) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception exp) {

                    FRLogger.getLogger().error(exp.getMessage(), exp);
                    // An unloadable class falls back to an empty CustomDictionary, which then
                    // reads the body, so the result is non-null whenever a class attribute exists.
                    dict = new CustomDictionary();
                }
            }
            reader.readXMLObject(dict);
        }
        return dict;
    }

    public static Condition readCondition(XMLableReader reader) {
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            try {
                // Purely reflective, with no built-in mapping; the try also covers readXMLObject,
                // so an error while reading the body is logged too and the method returns null.
                Condition condition = (Condition) GeneralUtils.classForName(txt).newInstance();
                reader.readXMLObject(condition);
                return condition;
            } catch (Exception exp) {

                FRLogger.getLogger().error(exp.getMessage(), exp);
            }
        }
        return null;
    }

    public static Comparator readXMLComparator(XMLableReader reader) {
        Comparator comparator = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            if (txt.endsWith(".ClassComparator")) {
                comparator = new ClassComparator();
            } else {
                try {
                    comparator = (Comparator) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception exp) {

                    FRLogger.getLogger().error(exp.getMessage(), exp);
                }
            }

            // The body is read only for XMLable comparators; any other comparator is rebuilt
            // solely through its no-arg constructor, and a failed creation leaves null.
            if (comparator instanceof XMLable) {
                reader.readXMLObject((XMLable) comparator);
            }
        }
        return comparator;
    }

    /**
     * Comparator类型的XML写、读方法
     */
    public static void writeXMLComparator(XMLPrintWriter writer, Comparator c) {
        if (c == null) {
            return;
        }
        writer.startTAG("Comparator").attr("class", c.getClass().getName());
        // Non-XMLable comparators get just the class attribute, which matches how
        // readXMLComparator rebuilds them.
        if (c instanceof XMLable) {
            ((XMLable) c).writeXML(writer);
        }
        writer.end();
    }

    /**
     * Matches four condition types by suffix; unlike readCondition, a failed reflective creation
     * falls back to an empty ListCondition, so the result is non-null whenever a class attribute
     * exists.
     */
    public static Condition readXMLCondition(XMLableReader reader) {
        Condition condition = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            if (txt.endsWith(".CommonCondition")) {
                condition = new CommonCondition();
            } else if (txt.endsWith(".FormulaCondition")) {
                condition = new FormulaCondition();
            } else if (txt.endsWith(".ListCondition")) {
                condition = new ListCondition();
            } else if (txt.endsWith(".ObjectCondition")) {
                condition = new ObjectCondition();
            } else {
                try {
                    condition = (Condition) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception exp) {

                    FRLogger.getLogger().error(exp.getMessage(), exp);
                    condition = new ListCondition();
                }
            }
            reader.readXMLObject(condition);
        }
        return condition;
    }

    /**
     * Condition写XML
     */
    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        if (condition == null) {
            return;
        }
        // The readers here go by the class attribute, not the tag name.
        writer.startTAG("Condition").attr("class", condition.getClass().getName());
        condition.writeXML(writer);
        writer.end();
    }

    /**
     * 读取XMLATreeNodeField.
     */
    public static XMLATreeNodeField readXMLField(XMLableReader reader) {
        XMLATreeNodeField field = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            if (txt.endsWith(".XMLAListField")) {
                field = new XMLAListField();
            } else {
                try {
                    field = (XMLATreeNodeField) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception exp) {

                    FRLogger.getLogger().error(exp.getMessage(), exp);
                    // A failed creation falls back to an empty XMLAListField, which then reads the
                    // body.
                    field = new XMLAListField();
                }
            }

            reader.readXMLObject(field);
        }
        return field;
    }

    /**
     * XMLATreeNodeField写XML
     */
    public static void writeXMLField(XMLPrintWriter writer, XMLATreeNodeField fd) {
        if (fd == null) {
            return;
        }
        writer.startTAG("XMLATreeNodeField").attr("class", fd.getClass().getName());
        fd.writeXML(writer);
        writer.end();
    }

    /**
     * DataSource类型的XML写、读
     */
    public static DataSource readXMLDataSource(XMLableReader reader) {
        DataSource dataSou = null;
        String txt;
        if ((txt = reader.getAttrAsString("class", null)) != null) {
            // The class name is trimmed before matching, so surrounding whitespace in the
            // attribute still resolves; a failed creation is logged and null is returned.
            txt = txt.trim();
            if (txt.endsWith(".FileDataSource")) {
                dataSou = new FileDataSource();
            } else if (txt.endsWith(".URLDataSource")) {
                dataSou = new URLDataSource();
            } else {
                try {
                    dataSou = (DataSource) GeneralUtils.classForName(txt).newInstance();
                } catch (Exception exp) {

                    FRLogger.getLogger().error(exp.getMessage(), exp);
                }
            }

            // Only XMLable data sources read a body; others keep their no-arg state.
            if (dataSou instanceof XMLable) {
                reader.readXMLObject((XMLable) dataSou);
            }
        }
        return dataSou;
    }

    /**
     * DataSource类型的XML写、读
     */
    public static void writeXMLDataSource(XMLPrintWriter writer, DataSource dataSou) {
        if (dataSou == null) {
            return;
        }
        // The class attribute written here feeds the suffix match in readXMLDataSource.
        writer.startTAG("DataSource").attr("class", dataSou.getClass().getName());
        dataSou.writeXML(writer);
        writer.end();
    }
}
