/*
 * Reads SAP function metadata and calls SAP functions over JCo, turning the results into SAPInput,
 * SAPOutput, SAPFunction and row arrays for the report data layer. Each operation looks up a named
 * data source, takes the destination's repository, builds a JCoFunction from a template, fills its
 * import and table parameter lists, optionally executes it, reads export or table parameters, and
 * clears the repository. Input values arrive in a Map keyed by parameter name, with table and
 * structure values as JSON text holding a "data" array. Direct table reads go through
 * RFC_READ_TABLE or EXTRACT_TABLE_DATA, whose rows come back as one delimited string per row,
 * split on "|" by addRow.
 */
package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoListMetaData;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordField;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.rt.DefaultParameterList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SAPUtilsJDK5 {
    /**
     * First sequence number given to inputs and outputs, so numbering starts at "1"; saveDataForV6
     * also passes it to addRow as the character offset to start splitting from.
     */
    public static final int INDEX = 1;
    /**
     * Maps the type names JCo reports through getTypeAsString to the data type labels set on
     * SAPInput and SAPOutput; callers use "INVALID" for any type not listed, and table inputs are
     * labelled "JSONString" directly.
     */
    private static final Map TYPEMAP = new HashMap() {{
            put("CHAR", "String");
            put("BYTE", "byte[]");
            put("INT", "Integer");
            put("INT1", "Integer");
            put("INT2", "Integer");
            put("FLOAT", "Double");
            put("BCD", "BigDecimal");
            put("DATE", "Date");
            put("NUM", "String");
            put("STRING", "String");
            put("XSTRING", "byte[]");
            put("DECF16", "Double");
            put("DECF34", "Double");
            put("TIME", "Date");
            put("JSONSTRING", "JSONString");
            put("STRUCTURE", "JSONString");
        }};

    /**
     * Looks up the named data source; it must be an SAPDatabaseConnection, otherwise the cast
     * throws ClassCastException, and its connection object is used as the JCo destination.
     */
    public static JCoDestination getConnection(String dataSourceName) throws Exception {
        SAPDatabaseConnection dbcon = (SAPDatabaseConnection) DatasourceManager.getInstance().getConnection(dataSourceName);
        return (JCoDestination) dbcon.getConnection();
    }

    public static JCoRepository getRepository(JCoDestination jcoconn) throws Exception {
        return jcoconn.getRepository();
    }

    public static JCoFunctionTemplate getFunctionTemplate(JCoRepository repo, String functionName) throws Exception {
        return repo.getFunctionTemplate(functionName);
    }

    public static JCoFunction getFunction(JCoFunctionTemplate functionTemplate) throws Exception {
        return functionTemplate.getFunction();
    }

    public static JCoParameterList getImportParameterList(JCoFunction function) throws Exception {
        return function.getImportParameterList();
    }

    public static JCoParameterList getTableParameterList(JCoFunction function) throws Exception {
        return function.getTableParameterList();
    }

    public static JCoParameterList getExportParameterList(JCoFunction function) throws Exception {
        return function.getExportParameterList();
    }

    /**
     * Any exception from the call is rethrown unchanged, so callers see the SAP error as it was
     * raised.
     */
    public static void executeFunction(JCoFunction function, JCoDestination jcoconn) throws Exception {
        try {
            function.execute(jcoconn);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Clears the repository; callers run this in a finally block so it happens after both
     * successful and failed calls.
     */
    public static void quitConnection(JCoRepository repo) throws Exception {
        repo.clear();
    }

    /**
     * 获取SAP入参
     *
     * @param connName SAP数据连接
     * @param bapiName 函数名
     * @throws Exception
     */
    private static SAPInput[] getBapiInput4DifferentJDK(String connName, String bapiName) throws Exception {
        // Lists a function's table parameters and then its import parameters as one sequence; an
        // empty array is returned when there is no import list, even if the function has table
        // parameters.
        JCoRepository repo = getRepository(getConnection(connName));
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
            JCoFunction function = getFunction(functionTemplate);
            DefaultParameterList pl = (DefaultParameterList) getImportParameterList(function);
            if (pl != null) {
                int importFieldCount = pl.getFieldCount();
                List list = new ArrayList(importFieldCount);
                JCoParameterList tbl = getTableParameterList(function);
                // A missing table list counts as zero tables, which shifts the numbering of the
                // import fields by nothing.
                JCoListMetaData tblMetaData = tbl == null ? null : tbl.getListMetaData();
                int tablesCount = tblMetaData == null ? 0 : tblMetaData.getFieldCount();
                // Table parameters come first and get "JSONString" as data type, because their
                // values are passed later as JSON text and loaded by saveTableDataFromJsonString.
                for (int i = 0; i < tablesCount; i++) {
                    SAPInput sapInput = new SAPInput();
                    sapInput.setNo(Integer.toString(i + SAPUtilsJDK5.INDEX));
                    String paramName = tblMetaData.getName(i);
                    String typeName = tblMetaData.getTypeAsString(i);
                    sapInput.setParaName(paramName);
                    sapInput.setReturnName("");
                    sapInput.setType(typeName);
                    sapInput.setCorresPara("saparam" + i);
                    sapInput.setDataType("JSONString");
                    list.add(sapInput);
                }
                for (int i = 0; i < importFieldCount; i++) {
                    SAPInput sapInput = new SAPInput();
                    // Import fields continue the numbering after the tables: with 2 tables and 3
                    // import fields, tables get No "1","2" and saparam0, saparam1, and import
                    // fields get No "3","4","5" and saparam2 to saparam4.
                    sapInput.setNo(Integer.toString(i + SAPUtilsJDK5.INDEX + tablesCount));
                    JCoMetaData metaData = pl.getMetaData();
                    String name = metaData.getName(i);
                    String type = metaData.getTypeAsString(i);
                    metaData.getDescription(i);
                    sapInput.setParaName(name);
                    sapInput.setType(type);
                    sapInput.setReturnName("");
                    String dataType = (String) SAPUtilsJDK5.TYPEMAP.get(type);
                    sapInput.setDataType(dataType == null ? "INVALID" : dataType);
                    sapInput.setCorresPara("saparam" + (i + tablesCount));
                    list.add(sapInput);
                }
                return (SAPInput[]) (SAPInput[]) list.toArray(new SAPInput[list.size()]);
            } else {
                return new SAPInput[]{};
            }
        } finally {
            quitConnection(repo);
        }
    }

    /**
     * Returns null rather than throwing when the connection, lookup or metadata read fails; the
     * error is logged.
     */
    public static SAPInput[] getBapiInput(String connName, String bapiName) {
        try {
            return getBapiInput4DifferentJDK(connName, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * 搜索名称匹配的函数
     *
     * @param bapiName 函数名称
     * @param conName  SAP数据连接名称
     */
    public static SAPFunction[] searchFunction(String bapiName, String conName) {
        try {
            return searchFunction4DifferentJDK(bapiName, conName);
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * Runs RFC_FUNCTION_SEARCH with a wildcard pattern built from the given text, so a name only
     * needs to contain it: " bapi_user " becomes "*BAPI_USER*".
     */
    private static SAPFunction[] searchFunction4DifferentJDK(String bapiName, String conName) throws Exception {
        JCoDestination jcoconn = getConnection(conName);
        JCoRepository repo = getRepository(jcoconn);
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, "RFC_FUNCTION_SEARCH");
            JCoFunction function = getFunction(functionTemplate);
            String searchFuncName = ("*" + bapiName.toUpperCase().trim()) + "*";
            JCoParameterList pl = getImportParameterList(function);
            JCoParameterList tbl = getTableParameterList(function);
            pl.setValue("FUNCNAME", searchFuncName);
            // The FUNCTIONS table object is taken before execution and read afterwards, so the
            // rows it holds are the search results.
            JCoTable funcTable = tbl.getTable("FUNCTIONS");
            executeFunction(function, jcoconn);
            int count = 0;
            if (funcTable != null) {
                count = funcTable.getNumRows();
            }
            return getFunctionsValue(count, funcTable);
        } finally {
            quitConnection(repo);
        }
    }

    /**
     * Builds one SAPFunction per result row, numbered from "1", moving the table cursor to each
     * row before reading its name, group, application and short text.
     */
    private static SAPFunction[] getFunctionsValue(int count, JCoTable funcTable) {
        SAPFunction[] sapFunctions = new SAPFunction[count];
        for (int i = 0; i < count; i++) {
            funcTable.setRow(i);
            sapFunctions[i] = new SAPFunction();
            sapFunctions[i].setNO(String.valueOf(i + 1));
            sapFunctions[i].setName(funcTable.getValue("FUNCNAME").toString());
            sapFunctions[i].setGroup(funcTable.getValue("GROUPNAME").toString());
            sapFunctions[i].setApplication(funcTable.getValue("APPL").toString());
            sapFunctions[i].setDescription(funcTable.getValue("STEXT").toString());
        }
        return sapFunctions;
    }

    /**
     * 获取表名
     *
     * @param connName SAP数据连接
     * @param bapiName 函数名
     * @throws Exception
     */
    private static String[] getBapiTablesName4DifferentJDK(String connName, String bapiName) throws Exception {
        // Returns the names of the function's table parameters in metadata order, or an empty
        // array when the function has no table list.
        JCoRepository repo = getRepository(getConnection(connName));
        JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
        JCoFunction function = getFunction(functionTemplate);
        JCoParameterList pl = getTableParameterList(function);
        if (pl != null) {
            String[] result = new String[pl.getFieldCount()];
            for (int i = 0; i < pl.getFieldCount(); i++) {
                result[i] = pl.getMetaData().getName(i);
            }
            return result;
        } else {
            return new String[]{};
        }
    }

    /**
     * 出参
     *
     * @param connName SAP数据连接
     * @param bapiName 函数名
     * @return 出参名称数组
     * @throws Exception
     */
    private static String[] getBapiExportParasName4DifferentJDK(String connName, String bapiName) throws Exception {
        // Returns the names of the function's export parameters in metadata order, or an empty
        // array when the function has no export list.
        JCoRepository repo = getRepository(getConnection(connName));
        JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
        JCoFunction function = getFunction(functionTemplate);
        JCoParameterList pl = getExportParameterList(function);
        if (pl != null) {
            String[] result = new String[pl.getFieldCount()];
            for (int i = 0; i < pl.getFieldCount(); i++) {
                result[i] = pl.getMetaData().getName(i);
            }
            return result;
        } else {
            return new String[]{};
        }
    }

    /**
     * 获取SAP出参
     *
     * @param connName SAP数据连接
     * @param bapiName 函数名
     * @param tblName  表名
     * @return 返回值数组
     * @throws Exception
     */
    public static SAPOutput[] getBapiOutput(String connName, String bapiName, String tblName) throws Exception {
        // Describes the columns behind tblName without executing the function: if tblName names an
        // export parameter, that parameter is described by getBapiExportOutput; otherwise it is
        // taken to be a table parameter and its columns are read by getBapiOutput4DifferentJDK.
        JCoRepository repo = getRepository(getConnection(connName));
        try {
            if (tblName != null) {
                List list = new ArrayList();
                JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
                JCoFunction function = getFunction(functionTemplate);
                JCoParameterList exportParameters = getExportParameterList(function);
                if (exportParameters != null) {
                    JCoFieldIterator nIter = exportParameters.getFieldIterator();
                    while (nIter.hasNextField()) {
                        JCoField field = nIter.nextField();
                        String className = field.getName();
                        if (ComparatorUtils.equals(className, tblName)) {
                            return getBapiExportOutput(field, list, exportParameters, className);
                        }
                    }
                }
                getBapiOutput4DifferentJDK(connName, bapiName, tblName, list);
                return (SAPOutput[]) (SAPOutput[]) list.toArray(new SAPOutput[0]);
            } else {
                // A null name gives null, and any exception is logged and also gives null instead
                // of propagating.
                return null;
            }
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
            return null;
        } finally {
            quitConnection(repo);
        }
    }


    /**
     * 导出参数出参Keys
     *
     * @param field              JCoField
     * @param list               SAPOutput[]
     * @param exportParameters   JCoParameterList
     * @param exportParameteName String
     * @return SAPOutput[]
     */
    private static SAPOutput[] getBapiExportOutput(JCoField field, List list, JCoParameterList exportParameters, String exportParameteName) {
        // A structure export yields one SAPOutput per structure field, numbered from "1"; any
        // other export yields a single SAPOutput numbered "1" describing the field itself. Entries
        // are appended to the given list and the whole list is returned as an array.
        SAPOutput[] result;
        String classType = field.getClassNameOfValue();
        if (ComparatorUtils.equals(classType, "com.sap.conn.jco.JCoStructure")) {
            JCoStructure stru = exportParameters.getStructure(exportParameteName);
            // Names and types are copied out first so the second loop can build outputs from plain
            // arrays.
            int cols = stru.getFieldCount();
            stru.getFieldIterator();
            String[] colNames = new String[cols];
            String[] colTypes = new String[cols];
            for (int i = 0; i < cols; i++) {
                JCoMetaData data = stru.getMetaData();
                String name = data.getName(i);
                String type = data.getTypeAsString(i);
                colNames[i] = name;
                colTypes[i] = type;
            }
            for (int i = 0; i < colNames.length; i++) {
                SAPOutput SAPOutput = new SAPOutput();
                SAPOutput.setNo(Integer.toString(i + SAPUtilsJDK5.INDEX));
                SAPOutput.setColName(colNames[i]);
                SAPOutput.setType(colTypes[i]);
                String dataType = (String) SAPUtilsJDK5.TYPEMAP.get(colTypes[i]);
                SAPOutput.setDataType(dataType == null ? "INVALID" : dataType);
                list.add(SAPOutput);
            }
            result = (SAPOutput[]) (SAPOutput[]) list.toArray(new SAPOutput[0]);
        } else {
            SAPOutput SAPOutput = new SAPOutput();
            SAPOutput.setNo(Integer.toString(SAPUtilsJDK5.INDEX));
            SAPOutput.setColName(field.getName());
            String fType = field.getTypeAsString();
            SAPOutput.setType(fType);
            String dataType = (String) SAPUtilsJDK5.TYPEMAP.get(fType);
            SAPOutput.setDataType(dataType == null ? "INVALID" : dataType);
            list.add(SAPOutput);
            result = (SAPOutput[]) (SAPOutput[]) list.toArray(new SAPOutput[0]);
        }
        return result;
    }

    /**
     * Reads the column names and types of the table parameter named tblName and appends one
     * SAPOutput per column, numbered from "1"; with a null list the metadata is read but nothing
     * is added.
     */
    private static void getBapiOutput4DifferentJDK(String connName, String bapiName, String tblName, List list) throws Exception {
        JCoRepository repo = getRepository(getConnection(connName));
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
            JCoFunction function = getFunction(functionTemplate);
            JCoParameterList pl = getTableParameterList(function);
            // tblName must name a table parameter of this function, because the table is fetched
            // by that name.
            JCoTable outputKeys = pl.getTable(tblName);
            int cols = outputKeys.getFieldCount();
            String[] colNames = new String[cols];
            String[] colTypes = new String[cols];
            for (int i = 0; i < cols; i++) {
                JCoMetaData data = outputKeys.getMetaData();
                String name = data.getName(i);
                String type = data.getTypeAsString(i);
                colNames[i] = name;
                colTypes[i] = type;
            }
            if (list != null) {
                for (int i = 0; i < colNames.length; i++) {
                    SAPOutput SAPOutput = new SAPOutput();
                    SAPOutput.setNo(Integer.toString(i + SAPUtilsJDK5.INDEX));
                    SAPOutput.setColName(colNames[i]);
                    SAPOutput.setType(colTypes[i]);
                    String dataType = (String) SAPUtilsJDK5.TYPEMAP.get(colTypes[i]);
                    SAPOutput.setDataType(dataType == null ? "INVALID" : dataType);
                    list.add(SAPOutput);
                }
            }
        } finally {
            quitConnection(repo);
        }
    }

    /**
     * 获取字段的key值
     */
    public static SAPOutput[] getBapiTablesColumnNames(String conName, String bapiName, Map JsonMap, String tableName) {
        try {
            if (tableName != null) {
                List list = new ArrayList();
                String[] tableKeys = null;
                // Column metadata is read from the table parameter, without executing the function
                // or collecting row data.
                getBapiOutput4DifferentJDK(conName, bapiName, tableName, list);
                return (SAPOutput[]) (SAPOutput[]) list.toArray(new SAPOutput[0]);
            } else {
                return null;
            }
        } catch (Exception ex) {
            FRLogger.getLogger().error(ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * 获取数据（入参包含表）
     */
    public static void getBapiTableData4DifferentJDK(String conName, String bapiName, Map JsonMap, String tbl_name, String[] tableKeys, List list, List arrays) throws Exception {
        // Steps run in a fixed order: import values are set, table parameters are filled from
        // JSON, the function is executed, and only then is the result named tbl_name read, so
        // inputs must be in place before execution.
        JCoDestination jcoconn = getConnection(conName);
        JCoRepository repo = getRepository(jcoconn);
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, bapiName);
            JCoFunction function = getFunction(functionTemplate);
            JCoParameterList pl = getImportParameterList(function);
            if (JsonMap != null) {
                setBapiInput(pl, JsonMap);
            }
            JCoParameterList tbl = getTableParameterList(function);
            if (JsonMap != null && tbl != null) {
                saveTableDataFromJsonString(JsonMap, tbl);
            }
            executeFunction(function, jcoconn);
            // The first export parameter whose name equals tbl_name decides the path; when none
            // matches, tbl_name is read as a table parameter instead.
            boolean ExIfContainsStr = false;
            String type = "";
            JCoParameterList exportParameters = function.getExportParameterList();
            JCoFieldIterator iterator1;
            if (exportParameters != null) {
                iterator1 = exportParameters.getFieldIterator();
                while (iterator1.hasNextField()) {
                    JCoField field = iterator1.nextField();
                    String keysKey = field.getName();
                    if (ComparatorUtils.equals(keysKey, tbl_name)) {
                        ExIfContainsStr = true;
                        type = field.getTypeAsString();
                        break;
                    }
                }
            }
            if (ExIfContainsStr) {
                // A structure export becomes one row whose cells are read by the names in
                // tableKeys; any other export becomes a one-cell row holding the raw value.
                if (ComparatorUtils.equals(type, "STRUCTURE")) {
                    JCoStructure stru = exportParameters.getStructure(tbl_name);
                    saveStructData(stru, tableKeys, arrays);
                } else {
                    Object[] recordValue = new Object[1];
                    recordValue[0] = exportParameters.getValue(tbl_name);
                    arrays.add(recordValue);
                }
            } else {
                JCoTable table = tbl.getTable(tbl_name);
                // The row count is passed to saveTableData, which adds one row array per table
                // row; nothing is collected when arrays is null.
                int column = table.getNumRows();
                if (arrays != null) {
                    saveTableData(table, column, tableKeys, arrays);
                }
            }
        } finally {
            quitConnection(repo);
        }
    }

    /**
     * Only map keys that equal a table parameter name are used; other keys are import values and
     * are handled by setBapiInput. Each table value is JSON text of the form {"data":[{...},...]}.
     */
    private static void saveTableDataFromJsonString(Map JsonMap, JCoParameterList pl) {
        for (Object aJsonMap : JsonMap.keySet()) {
            String tbl_name = aJsonMap.toString();
            JCoFieldIterator iterator3 = pl.getFieldIterator();
            while (iterator3.hasNextField()) {
                JCoField carrierField = iterator3.nextField();
                if (ComparatorUtils.equals(carrierField.getName(), tbl_name)) {
                    try {
                        JCoTable table = pl.getTable(tbl_name);
                        String table_value = JsonMap.get(tbl_name).toString();
                        // An empty string leaves the table untouched.
                        if (table_value.length() > 0) {
                            JSONObject jsonob = new JSONObject(table_value);
                            JSONArray elements4 = jsonob.getJSONArray("data");
                            List keys = new ArrayList();
                            // The keys of the first element fix the columns for every row: for
                            // {"data":[{"A":"x","B":"y"},{"A":"z","B":"w"}]} two rows are
                            // inserted, each setting A and B from its own element as strings.
                            JSONObject j0 = elements4.getJSONObject(0);
                            Iterator it = j0.keys();
                            while (it.hasNext()) {
                                keys.add(it.next().toString());
                            }
                            for (int t = 0; t < elements4.length(); t++) {
                                JSONObject jsonobject4 = elements4.getJSONObject(t);
                                table.insertRow(t);
                                table.setRow(t);
                                for (int col = 0; col < keys.size(); col++) {
                                    String key = (String) keys.get(col);
                                    table.setValue(key, jsonobject4.getString(key));
                                }
                            }
                        }
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * 表数据按行存为数组
     *
     * @throws Exception
     */
    private static void saveTableData(JCoTable table, int column, String[] tableKeys, List arrays) throws Exception {
        // The row count decides how many arrays are added, and the length of tableKeys decides
        // their width; cells are read by column position, not by key name, so the first
        // tableKeys.length columns are taken in table order.
        for (int row = 0; row < column; row++) {
            Object[] recordValue = new Object[tableKeys.length];
            for (int i = 0; i < tableKeys.length; i++) {
                table.setRow(row);
                recordValue[i] = table.getValue(i);
                // Null cells become empty strings so every row array holds only non-null values.
                if (recordValue[i] == null) {
                    recordValue[i] = "";
                }
            }
            arrays.add(recordValue);
        }
    }

    /**
     * 结构体存为单行数组
     *
     * @throws Exception
     */
    private static void saveStructData(JCoStructure stru, String[] tableKeys, List arrays) throws Exception {
        // Unlike saveTableData, cells are read by field name from tableKeys, so the row follows
        // the order of tableKeys rather than the structure's own field order.
        Object[] recordValue = new Object[tableKeys.length];
        for (int i = 0; i < tableKeys.length; i++) {
            recordValue[i] = stru.getValue(tableKeys[i]);
            if (recordValue[i] == null) {
                recordValue[i] = "";
            }
        }
        arrays.add(recordValue);
    }

    /**
     * Returns null instead of throwing when the table names cannot be read; the error is logged.
     */
    public static String[] getBapiTablesNameByCon(String conn, String bapiName) {
        try {
            return getBapiTablesName4DifferentJDK(conn, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Returns null instead of throwing when the export names cannot be read; the error is logged.
     */
    public static String[] getBapiExportParasNameByCon(String conn, String bapiName) {
        try {
            return getBapiExportParasName4DifferentJDK(conn, bapiName);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sets each import field whose name is a key in JsonMap; fields without a key keep their
     * default. All field names are collected first, then matched against the map.
     */
    private static void setBapiInput(JCoParameterList pl, Map JsonMap) throws Exception {
        try {
            if (pl != null) {
                String[] columnName = new String[pl.getFieldCount()];
                for (int i = 0; i < pl.getFieldCount(); i++) {
                    columnName[i] = pl.getMetaData().getName(i);
                }
                for (int n = 0; n < columnName.length; n++) {
                    if (JsonMap.containsKey(columnName[n])) {
                        Object value = JsonMap.get(columnName[n]);
                        String classNameOfValue = pl.getClassNameOfValue(columnName[n]);
                        // A structure field's value is JSON text with a "data" array, which
                        // setStructureValue copies into the structure before it is set back on the
                        // field.
                        if (ComparatorUtils.equals(classNameOfValue, "com.sap.conn.jco.JCoStructure")) {
                            String struct_value = value.toString();
                            JSONObject jsonob = new JSONObject(struct_value);
                            JCoStructure stru = pl.getStructure(columnName[n]);
                            JSONArray elements = jsonob.getJSONArray("data");
                            value = setStructureValue(stru, elements);
                        }
                        // Formula values are evaluated through Calculator on their string form,
                        // and the result is what gets sent.
                        if (value instanceof FormulaProvider) {
                            value = Calculator.createCalculator().eval(String.valueOf(value));
                        }
                        pl.setValue(columnName[n], value);
                    }
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Fills every field of the structure from the first element of the JSON array; a nested
     * structure field recurses with the JSON array stored under that field's name.
     */
    private static JCoStructure setStructureValue(JCoStructure structure, JSONArray elements) {
        try {
            JCoFieldIterator ir = structure.getFieldIterator();
            JSONObject j0 = elements.getJSONObject(0);
            while (ir.hasNextField()) {
                String carrierName = ir.nextField().getName();
                String classType = structure.getClassNameOfValue(carrierName);
                if (ComparatorUtils.equals(classType, "com.sap.conn.jco.JCoStructure")) {
                    JCoStructure str2 = structure.getStructure(carrierName);
                    JSONArray jo = j0.getJSONArray(carrierName);
                    structure.setValue(carrierName, setStructureValue(str2, jo));
                } else {
                    structure.setValue(carrierName, j0.getString(carrierName));
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return structure;
    }

    /**
     * 可根据表名来获取字段名数组
     *
     * @param connName 数据连接名
     * @param bapiName 表名
     * @return String[] 字段名数组
     */
    public static String[] getTransparentTableColumnNames(String connName, String bapiName) {
        // Runs RFC_READ_TABLE with only QUERY_TABLE set, here taken from bapiName as a table name,
        // and returns the first column of each FIELDS row, which the code uses as the column
        // names.
        try {
            JCoDestination jcoconn = getConnection(connName);
            JCoRepository repo = getRepository(jcoconn);
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, "RFC_READ_TABLE");
            JCoFunction function = getFunction(functionTemplate);
            JCoParameterList pl = getImportParameterList(function);
            JCoParameterList tbl = getTableParameterList(function);
            JCoTable fields = tbl.getTable("FIELDS");
            pl.setValue("QUERY_TABLE", bapiName);
            executeFunction(function, jcoconn);
            // The array has one slot per FIELDS row, and the cursor is moved to each row before
            // reading its first column.
            String[] fieldnames = new String[fields.getNumRows()];
            for (int i = 0; i < fieldnames.length; i++) {
                fields.setRow(i);
                fieldnames[i] = fields.getString(0);
            }
            quitConnection(repo);
            return fieldnames;
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * SAP根据指定的字段进行检索
     *
     * @param connName SAP数据连接名
     * @param tblName  表名
     */
    public static void getTransparentTable(String connName, String tblName, String[] options, String[] fields, List list) throws Exception {
        // Reads rows through RFC_READ_TABLE: import values are set, OPTIONS and FIELDS are filled
        // from the arrays, the function is executed, and each DATA row is split into a String
        // array appended to list.
        JCoDestination jcoconn = getConnection(connName);
        JCoRepository repo = getRepository(jcoconn);
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, "RFC_READ_TABLE");
            JCoFunction function = getFunction(functionTemplate);
            JCoParameterList input_pl = getImportParameterList(function);
            setValueOfInput(input_pl, tblName);
            JCoParameterList tbl = getTableParameterList(function);
            JCoTable optionstbl = tbl.getTable("OPTIONS");
            JCoTable fieldstbl = tbl.getTable("FIELDS");
            JCoTable datatbl = tbl.getTable("DATA");
            setClauses(optionstbl, fieldstbl, datatbl, options, fields);
            executeFunction(function, jcoconn);
            saveTableData(datatbl, list);
        } finally {
            quitConnection(repo);
        }
    }

    private static void setValueOfInput(JCoParameterList input_pl, String tblName) throws Exception {
        //input
        input_pl.setValue("QUERY_TABLE", tblName);
        // The DELIMITER value "|" must stay equal to the separator addRow splits on, otherwise
        // each row would come back as a single cell.
        input_pl.setValue("ROWCOUNT", "100000000");
        input_pl.setValue("DELIMITER", "|");
    }

    /**
     * Each options string becomes one TEXT row and each field name one FIELDNAME row; a null array
     * leaves its table empty, and DATA is cleared only when field names are given.
     */
    private static void setClauses(JCoTable optionstbl, JCoTable fieldstbl, JCoTable datatbl, String[] options, String[] fields) throws Exception {
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                optionstbl.appendRow();
                optionstbl.setValue("TEXT", options[i]);
            }
        }
        if (fields != null) {
            datatbl.clear();
            for (int i = 0; i < fields.length; i++) {
                fieldstbl.appendRow();
                fieldstbl.setValue("FIELDNAME", fields[i]);
            }
        }
    }

    /**
     * Walks DATA from the current row to the last; each row's first field holds the whole
     * delimited line, which addRow splits from offset 0 into cells.
     */
    public static void saveTableData(JCoTable datatbl, List list) throws Exception {
        ArrayList row = new ArrayList();
        if (datatbl.getNumRows() > 0) {
            do {
                JCoRecordField datafield = datatbl.getRecordFieldIterator().nextRecordField();
                String value = datafield.getString();
                addRow(0, value, row);
                // The cells are copied into a new array before row is cleared, so each array added
                // to list keeps its own values while the buffer is reused.
                list.add(row.toArray(new String[0]));
                row.clear();
            } while (datatbl.nextRow());
        }
    }

    /**
     * Splits value on "|" from offset start and adds each piece trimmed: "A | B|C" from 0 gives
     * "A","B","C", and "|A|B" from 1 gives "A","B". A trailing "|" adds a final empty string, and
     * the loop ends once no further "|" is found.
     */
    private static void addRow(int start, String value, ArrayList row) {
        int pos;
        int str_start = start;
        do {
            pos = value.indexOf("|", str_start);
            String abgap;
            if (pos < 0) {
                abgap = value.substring(str_start);
            } else {
                abgap = value.substring(str_start, pos);
                str_start = pos + 1;
            }
            row.add(abgap.trim());
        } while (pos > 0);
    }

    /**
     * 直接指定表取数
     */
    public static void extractTableData(String conName, String[] fields, String[] fromclause, String[] whereclause, List list) throws Exception {
        // Runs EXTRACT_TABLE_DATA: FROMCLAUSE and FIELDS are always filled, WHERECLAUSE only when
        // non-empty, then DATA rows are split by saveDataForV6 into String arrays appended to
        // list.
        JCoDestination jcoconn = getConnection(conName);
        JCoRepository repo = getRepository(jcoconn);
        try {
            JCoFunctionTemplate functionTemplate = getFunctionTemplate(repo, "EXTRACT_TABLE_DATA");
            JCoFunction function = getFunction(functionTemplate);
            JCoParameterList tbl = getTableParameterList(function);
            populateTable(tbl, "FROMCLAUSE", fromclause);
            populateTable(tbl, "FIELDS", fields);
            if ((whereclause != null) && (whereclause.length > 0)) {
                populateTable(tbl, "WHERECLAUSE", whereclause);
            }
            executeFunction(function, jcoconn);
            JCoTable datatbl = tbl.getTable("DATA");
            saveDataForV6(datatbl, list);
        } finally {
            quitConnection(repo);
        }
    }

    /**
     * Appends one row per clause and writes each clause into column 0, advancing with nextRow; any
     * exception is logged and not rethrown, so the function is still executed with whatever rows
     * were filled.
     */
    private static void populateTable(JCoParameterList tbl, String tblName, String[] clauses) throws Exception {
        int i = 0;
        try {
            JCoTable tbltable = tbl.getTable(tblName);
            tbltable.appendRows(clauses.length);
            do {
                tbltable.setValue(0, clauses[i]);
                i++;
            } while (tbltable.nextRow());
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Same row walk as saveTableData, but splitting starts at offset INDEX, so the first character
     * of each line is skipped: "|A|B" gives "A","B".
     */
    private static void saveDataForV6(JCoTable datatbl, List list) throws Exception {
        ArrayList row = new ArrayList();
        if (datatbl.getNumRows() > 0) {
            do {
                JCoRecordField datafield = datatbl.getRecordFieldIterator().nextRecordField();
                String value = datafield.getString();
                addRow(SAPUtilsJDK5.INDEX, value, row);
                list.add(row.toArray(new String[0]));
                row.clear();
            } while (datatbl.nextRow());
        }
    }
}
