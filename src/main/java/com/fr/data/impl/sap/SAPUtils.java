package com.fr.data.impl.sap;

import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.sap.mw.jco.JCO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SAPUtils {
	
	/**
	 * Maps a JCo field type name to the Java type name shown for a column or parameter. Any type
	 * not listed here is reported as "INVALID" by the callers.
	 */
	private static final Map TYPEMAP = new HashMap() {
		{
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
		}
	};
	
	/**
	 * get JCO connection
	 * @param dbName connection name
	 * @return JCO connection
	 * @throws Exception
	 */
	public static Object getConnection(String dbName) throws Exception {
		// The named datasource must be a SAPDatabaseConnection, or this cast throws
		// ClassCastException.
		return ((SAPDatabaseConnection)DatasourceManager.getInstance().getConnection(dbName)).getConnection();
	}
	
	/**
	 * get repository from connection
	 * @param connection JCO.Client
	 * @return repository
	 * @throws Exception
	 */
	public static Object getRepository(Object connection) throws Exception{
		// The connection must be a JCO.Client. The repository resolves function metadata through
		// that client.
		Object repository = new JCO.Repository("Repository", (JCO.Client)connection);
		return repository;
	}
	
	/**
	 * get function template
	 * @param repository repository
	 * @param functionName function name
	 * @return function template
	 * @throws Exception
	 */
	public static Object getFunctionTemplate(Object repository, String functionName) throws Exception {
		return repository.getClass().getMethod("getFunctionTemplate", new Class[]{String.class})
		.invoke(repository, functionName);
	}
	
	/**
	 * get function from functionTemplate
	 * @param functionTemplate function template
	 * @return function
	 * @throws Exception
	 */
	public static Object getFunction(Object functionTemplate) throws Exception {
		return functionTemplate.getClass().getMethod("getFunction", new Class[]{}).invoke(functionTemplate);
	}
	
	/**
	 * get import parameter list
	 * @param function function
	 * @return import parameter list
	 * @throws Exception
	 */
	public static Object getImportParameterList(Object function) throws Exception {
		return function.getClass().getMethod("getImportParameterList", new Class[]{}).invoke(function);
	}
	
	/**
	 * get table parameter list
	 * @param function function
	 * @return table parameter list
	 * @throws Exception
	 */
	public static Object getTableParameterList(Object function) throws Exception {
		return function.getClass().getMethod("getTableParameterList", new Class[]{}).invoke(function);
	}
	
	/**
	 * execute function, errors during execution are thrown to the caller
	 * @param function function
	 * @param client connection
	 * @throws Exception
	 */
	public static void executeFunction(Object function, Object client) throws Exception {
		// Execution errors are thrown on, so callers never read the function's tables after a
		// failed run.
		((JCO.Client)client).execute((JCO.Function)function);
	}
	
	/**
	 * quit SAP connection
	 * @param client connection
	 * @param repository repository
	 * @throws Exception
	 */
	public static void quitConnection(Object client, Object repository) throws Exception {
		((JCO.Client)client).disconnect();
	}
	
	/**
	 * get BAPIINPUT[] for different JDK
	 * @param conn connection name
	 * @param fun function name
	 * @return BAPIINPUT[]
	 * @throws Exception
	 */
	private static SAPInput[] getBapiInput4DifferentJDK(String conn, String fun) throws Exception {
		// Each call opens its own connection and disconnects it in the finally block below, even
		// when reading the metadata fails.
		Object client = getConnection(conn);
		Object repository = getRepository(client);
		try {
			Object functionTemplate = getFunctionTemplate(repository, fun);
			Object function = getFunction(functionTemplate);

			Object importParameterList = getImportParameterList(function);

			// A function without import parameters yields an empty array, not null.
			if (importParameterList != null) {

				int fieldCount = ((Integer)importParameterList.getClass().getMethod("getFieldCount", new Class[0])
						.invoke(importParameterList)).intValue();
				List list = new ArrayList(fieldCount);
				for (int index = 0; index < fieldCount; ++index) {
					SAPInput sapInput = new SAPInput();
					// Numbering is 1-based, while the bound parameter name below is 0-based. The
					// third field is numbered "3" and bound as "saparam2".
					sapInput.setNo(Integer.toString(index + 1));
					Object metaData = importParameterList.getClass().getMethod("getMetaData", new Class[0])
					.invoke(importParameterList);
					Object paramName = metaData.getClass().getMethod("getName", new Class[]{Integer.TYPE})
					.invoke(metaData, new Object[]{new Integer(index)});
					Object type = metaData.getClass().getMethod("getTypeAsString", new Class[]{Integer.TYPE})
					.invoke(metaData, new Object[]{new Integer(index)});

					sapInput.setParaName((String)paramName);
					sapInput.setType((String)type);
					sapInput.setReturnName("");
					// Unknown JCo types are still listed, marked "INVALID", so the numbering stays
					// contiguous.
					String dataType = (String)TYPEMAP.get(type);
					dataType = (dataType != null) ? dataType : "INVALID";
					sapInput.setDataType(dataType);
					sapInput.setCorresPara("saparam" + index);

					list.add(sapInput);
				}

				return (SAPInput[])(SAPInput[])list.toArray(new SAPInput[list.size()]);
			}
			return new SAPInput[0];
		} finally {
			quitConnection(client, repository);
		}
	}
	
	/**
	 * get bapiinput[]
	 * @param conn connection name
	 * @param fun function name
	 * @return bapiinput[]
	 */
	public static SAPInput[] getBapiInput(String conn, String fun) {
		// Any failure is logged and turned into a null result, so callers must handle null as well
		// as an empty array.
		try {
			return getBapiInput4DifferentJDK(conn, fun);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * search function
	 * @param funName function name
	 * @param dbName database name
	 * @return searched function
	 */
	public static SAPFunction[] searchFunction(String funName, String dbName) {
		// A null funName fails in the pattern building below and also ends up as a logged null.
		try {
			return searchFunction4DifferentJDK(funName, dbName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * search function for different JDK
	 * @param funName function name pattern
	 * @param dbName connection name
	 * @return matching functions
	 * @throws Exception
	 */
	private static SAPFunction[] searchFunction4DifferentJDK(String funName, String dbName) throws Exception {
		SAPFunction[] funs = new SAPFunction[0];

		Object client = getConnection(dbName);
		Object repository = getRepository(client);

		try {
			Object template = getFunctionTemplate(repository, "RFC_FUNCTION_SEARCH");

			Object function = getFunction(template);
			// Wraps the trimmed, upper-cased text in wildcards. For example, " bapi_user " becomes
			// "*BAPI_USER*".
			funName = "*" + funName.toUpperCase().trim() + "*";

			Object importParameterList = getImportParameterList(function);
			
			Object tableParameterList = getTableParameterList(function);

			((JCO.ParameterList)importParameterList).setValue(funName, "FUNCNAME");
			
			// The FUNCTIONS table handle is taken before execution. It is read afterwards for the
			// matches.
			Object table = ((JCO.ParameterList)tableParameterList).getTable("FUNCTIONS");

			executeFunction(function, client);

			int numRows = 0;
			// A missing result table gives zero rows and so an empty array.
			if (table != null) {
				numRows = ((JCO.Table)table).getNumRows();
			}
			funs = getFunctionsValue(numRows, table);
		} finally {
			quitConnection(client, repository);
		}
		
		return funs;
	}
	
	/**
	 * get functions value
	 * @param rownum row number
	 * @param table function table
	 * @return functions value
	 */
	private static SAPFunction[] getFunctionsValue(int rownum, Object table) {
		// Rows are numbered from "1" in table order. Each result column is converted with
		// toString, so every one of them must be present.
		SAPFunction[] funs = new SAPFunction[rownum];
		for (int i = 0; i < rownum; ++i) {
			((JCO.Table)table).setRow(i);

			funs[i] = new SAPFunction();
			funs[i].setNO(String.valueOf(i + 1));

			funs[i].setName(((JCO.Table)table).getValue("FUNCNAME").toString());
			funs[i].setGroup(((JCO.Table)table).getValue("GROUPNAME").toString());
			funs[i].setApplication(((JCO.Table)table).getValue("APPL").toString());
			funs[i].setDescription(((JCO.Table)table).getValue("STEXT").toString());
		}
		
		return funs;
	}
	
	/**
	 * get table name for different JDK
	 * @param conn connection name
	 * @param fun functionName
	 * @return table name
	 * @throws Exception
	 */
	private static String[] getBapiTablesName4DifferentJDK(String conn, String fun)
			throws Exception {
		Object client = getConnection(conn);
		Object repository = getRepository(client);
		try {
			Object functionTemplate = getFunctionTemplate(repository, fun);
			
			Object function = getFunction(functionTemplate);
			Object tableParameterList = getTableParameterList(function);
			// A function without table parameters yields an empty array.
			if (tableParameterList != null) {
				int fieldCount = ((Integer)tableParameterList.getClass().getMethod("getFieldCount", new Class[0])
						.invoke(tableParameterList)).intValue();
				String[] names = new String[fieldCount];
				for (int index = 0; index < fieldCount; ++index) {
					Object metaData = tableParameterList.getClass().getMethod("getMetaData", new Class[0])
					.invoke(tableParameterList);
					names[index] = ((String)metaData.getClass().getMethod("getName", new Class[]{Integer.TYPE})
							.invoke(metaData, new Object[]{new Integer(index)}));
				}
				return names;
			}
			return new String[0];
		} finally {
			quitConnection(client, repository);
		}
	}
	
	/**
	 * get bapi tables[] Name
	 * @param dbName connection name
	 * @param funName function name
	 * @param parameters parameters
	 * @param tableName table name
	 * @return columnName array
	 */
	public static SAPOutput[] getBapiTablesColumnNames(String dbName, String funName, Map parameters, String tableName) {
		try {
			if (tableName == null) {
				return null;
			} else {
				List list = new ArrayList();
				// Only the column descriptions are wanted. Passing a null data list skips reading
				// rows, so a null column selection is allowed here.
				getBapiTableData4DifferentJDK(dbName, funName, parameters, tableName, null, list, null);
				return (SAPOutput[])(SAPOutput[])list.toArray(new SAPOutput[0]);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * get detailed table data for different JDK version
	 * @param dbName connection name
	 * @param funName function name
	 * @param parameters input parameters, may be null
	 * @param tableName table name
	 * @param columnNames columns whose data is read
	 * @param columnList receives the column descriptions, may be null
	 * @param dataList receives the data rows, may be null
	 * @throws Exception
	 */
	public static void getBapiTableData4DifferentJDK(String dbName, String funName, Map parameters,
			String tableName, String[] columnNames, List columnList, List dataList) throws Exception {

		Object client = getConnection(dbName);
		
		Object repository = getRepository(client);
		try {
			Object template = getFunctionTemplate(repository, funName);
			Object function = getFunction(template);
			Object inputList = getImportParameterList(function);
			
			// With null parameters the function runs with its default import values.
			if (parameters != null) {
				setBapiInput(inputList, parameters);
			}
			Object tableParameterList = getTableParameterList(function);
			// Tables are looked up after execution, so they hold the rows the function returned.
			executeFunction(function, client);
			Object table = tableParameterList.getClass().getMethod("getTable", new Class[]{String.class})
			.invoke(tableParameterList, new Object[]{tableName});

			int rownum = ((Integer)table.getClass().getMethod("getNumRows", new Class[0])
					.invoke(table, new Object[0])).intValue();
			int colnum = ((Integer)table.getClass().getMethod("getFieldCount", new Class[0])
					.invoke(table, new Object[0])).intValue();
			String[] col = new String[colnum];
			String[] type = new String[colnum];

			for (int i = 0; i < colnum; ++i) {
				Object metaData = table.getClass().getMethod("getMetaData", new Class[0]).invoke(table, new Object[0]);
				col[i] = ((String)metaData.getClass().getMethod("getName", new Class[]{Integer.TYPE})
						.invoke(metaData, new Object[]{new Integer(i)}));
				type[i] = ((String)metaData.getClass().getMethod("getTypeAsString", new Class[]{Integer.TYPE})
						.invoke(metaData, new Object[]{new Integer(i)}));
			}

			// The column descriptions are always read, even when only data rows are wanted.
			if (dataList != null) {
				saveTableData(table, rownum, columnNames, dataList);
			}

			if (columnList != null) {
				for (int i = 0; i < col.length; ++i) {
					SAPOutput sapOutput = new SAPOutput();
					sapOutput.setNo(Integer.toString(i + 1));
					sapOutput.setColName(col[i]);
					sapOutput.setType(type[i]);

					String dataType = (String)TYPEMAP.get(type[i]);
					dataType = (dataType != null) ? dataType : "INVALID";
					sapOutput.setDataType(dataType);

					columnList.add(sapOutput);
				}
			}
		} finally {
			quitConnection(client, repository);
		}
	}
	
	/**
	 * save data in SAP table
	 * @param table SAP table
	 * @param rownum SAP table row number
	 * @param columns columns
	 * @param dataList data List
	 * @throws Exception
	 */
	private static void saveTableData(Object table, int rownum, String[] columns, List dataList) throws Exception {
		// Only the length of columns matters: cells are read by position 0..length-1, not by name.
		// A table with fewer fields than columns.length fails on the extra index. Each row becomes
		// an Object[] in which null cells are replaced by "".
		for (int row = 0; row < rownum; ++row) {
			Object[] value = new Object[columns.length];
			for (int col = 0; col < columns.length; ++col) {
				Method setRow = table.getClass().getMethod("setRow", new Class[]{Integer.TYPE});
				Method getValue = table.getClass().getMethod("getValue", new Class[]{Integer.TYPE});

				setRow.invoke(table, new Object[]{new Integer(row)});
				value[col] = getValue.invoke(table, new Object[]{new Integer(col)});

				if (value[col] == null) {
					value[col] = "";
				}
			}

			dataList.add(value);
		}
	}
	
	/**
	 * get bapi tables name
	 * @param dbName connection name
	 * @param funName function name
	 * @return tables name
	 */
	public static String[] getBapiTablesNameByCon(String dbName, String funName) {
		try {
			return getBapiTablesName4DifferentJDK(dbName, funName);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * set Bapi Input
	 * @param size import parameter list
	 * @param parameters parameters
	 * @throws Exception
	 */
	private static void setBapiInput(Object size, Map parameters) throws Exception {
		// Errors while setting inputs are logged and not rethrown, so the function still runs with
		// whatever values were set.
		try {
			if (size != null) {
				int length = ((JCO.ParameterList)size).getFieldCount();

				String[] strSize = new String[length];
				for (int k = 0; k < length; ++k) {
					strSize[k] = ((JCO.ParameterList)size).getMetaData().getName(k);
				}
				for (int i = 0; i < length; ++i) {
					// Only import fields whose exact name is a key in parameters are set. Other
					// map entries are ignored.
					if (parameters.containsKey(strSize[i])) {
						Object value = parameters.get(strSize[i]);
						// A formula is evaluated from its string form, and the result is sent
						// instead of the formula object.
						if (value instanceof FormulaProvider) {
							value = Calculator.createCalculator().eval(String.valueOf(value));
						}
						((JCO.ParameterList)size).setValue(value, strSize[i]);
					}
				}
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}
	
	/**
	 * get a given table columns name
	 * @param dbName connection name
	 * @param tableName table name
	 * @return columns name of a given table
	 */
	public static String[] getTransparentTableColumnNames(String dbName, String tableName) {
		try {
			Object client = getConnection(dbName);
			Object repository = getRepository(client);
			try {
				Object function = getFunctionTemplate(repository, "RFC_READ_TABLE");
				Object inputFunction = getFunction(function);
				
				JCO.ParameterList importList = (JCO.ParameterList)getImportParameterList(inputFunction);
				JCO.ParameterList tableList = (JCO.ParameterList)getTableParameterList(inputFunction);
				
				importList.setValue(tableName, "QUERY_TABLE");
				JCO.Table fieldsTable = tableList.getTable("FIELDS");
				
				executeFunction(inputFunction, client);
				
				// Each row of FIELDS describes one column of the table, and its first field is taken
				// as the column name.
				int length = fieldsTable.getNumRows();
				String[] fieldsName = new String[length];
				for(int i = 0; i < length; i++) {
					fieldsTable.setRow(i);
					fieldsName[i] = fieldsTable.getString(0);
				}
				
				return fieldsName;
			} finally {
				quitConnection(client, repository);
			}
		} catch(Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * get the detailed data of a given table
	 * @param dbName connection name
	 * @param tableName table name
	 * @param filters filterlist
	 * @param fields field name list
	 * @param dNames receives the data rows
	 */
	public static void getTransparentTable(String dbName, String tableName, String[] filters, String[] fields, List dNames) throws Exception {
		// Rows are read through RFC_READ_TABLE. Every result row is one '|'-joined string that
		// saveTableData splits.
		JCO.Table dataTable = null;
		Object client = getConnection(dbName);
		
		Object repository = getRepository(client);
		
		try {
			Object function = getFunction(getFunctionTemplate(repository, "RFC_READ_TABLE"));
			Object inputList = getImportParameterList(function);
			Object tableList = getTableParameterList(function);
			
			setValueOfInput(inputList, tableName);
			
			Object optionsTable = tableList.getClass().getMethod("getTable", new Class[]{String.class}).invoke(tableList, new Object[]{"OPTIONS"});
			Object fieldsTable = tableList.getClass().getMethod("getTable", new Class[]{String.class}).invoke(tableList, new Object[]{"FIELDS"});
			Object resultDatas = tableList.getClass().getMethod("getTable", new Class[]{String.class}).invoke(tableList, new Object[]{"DATA"});
			
			// Options and field lists must be filled before execution, or the function sees an
			// empty selection.
			setClauses(optionsTable, fieldsTable, resultDatas, filters, fields);
			
			executeFunction(function, client);
			
			saveTableData(resultDatas, dNames);
			
		} finally {
			quitConnection(client, repository);
		}
		
	}
	
	/**
	 * set input table values
	 * @param inputList input tables list
	 * @param tableName table name
	 * @throws Exception
	 */
	private static void setValueOfInput(Object inputList, String tableName) throws Exception{
		((JCO.ParameterList)inputList).setValue(tableName, "QUERY_TABLE");
		((JCO.ParameterList)inputList).setValue("100000000", "ROWCOUNT");
		((JCO.ParameterList)inputList).setValue("|", "DELIMITER");
	}
	
	
	/**
	 * set some clauses to let the searching function to get the detailed data of a given table
	 * @param optionsTable option table
	 * @param fieldsTable field table
	 * @param resultDatas result data table
	 * @param filters filter list
	 * @param fields field name list
	 * @throws Exception
	 */
	private static void setClauses(Object optionsTable, Object fieldsTable, Object resultDatas, String[] filters, String[] fields) throws Exception {
		// Each filter string becomes one OPTIONS row, in array order.
		if(filters != null) {
			for(int i = 0; i < filters.length; i++) {
				((JCO.Table)optionsTable).appendRow();
				((JCO.Table)optionsTable).setValue(filters[i], "TEXT");
			}
		}
		
		// A null fields array leaves FIELDS empty, so the row layout is left to the called
		// function.
		if(fields != null) {
			((JCO.Table)resultDatas).clear();
			for(int i = 0; i < fields.length; i++) {
				((JCO.Table)fieldsTable).appendRow();
				((JCO.Table)fieldsTable).setValue(fields[i], "FIELDNAME");
			}
		}
	}
	
	/**
	 * save the '|' delimited rows of a SAP table
	 * @param resultDatas SAP table
	 * @param dNames receives the data rows
	 * @throws Exception
	 */
	public static void saveTableData(Object resultDatas, List dNames) throws Exception{
		// The table cursor moves forward from the current row. Each DATA row's first field is
		// split on '|' into one String[].
		ArrayList listRow = new ArrayList();
		if(((JCO.Table)resultDatas).getNumRows()  > 0){
			do{
				addRow(0, ((JCO.Table)resultDatas).fields().nextField().getString(), listRow);
				dNames.add((String[])listRow.toArray(new String[0]));
				listRow.clear();
			} while(((JCO.Table)resultDatas).nextRow());
		}
	}
	
	/**
	 * add a data row
	 * @param startPos the position where begins to searching '|'
	 * @param data data value
	 * @param dNames data rows list
	 */
	private static void addRow(int startPos, String data, ArrayList dNames) {
		
		// Splits data from startPos on '|' and appends each trimmed piece. For example, "A | B|C"
		// gives "A", "B" and "C". A trailing '|' adds a final empty piece, so "A|" gives "A" and
		// "".
		int pos = 0;
		
		do{
			pos = data.indexOf("|", startPos);
			String content = null;
			
			// No delimiter left, so the rest of the string is the last piece.
			if(pos < 0){
				content = data.substring(startPos);
			} else{
				content = data.substring(startPos, pos);
				// The next search starts just past this delimiter.
				startPos = pos + 1;
			}
			
			dNames.add(content.trim());
			
		} while(pos > 0);
	}
	
	/**
	 * Runs EXTRACT_TABLE_DATA with FROMCLAUSE, FIELDS and the optional WHERECLAUSE filled one
	 * value per row. The DATA rows are then split into listDatas.
	 */
	public static void extractTableData(String dbName, String[] fields, String[] from, String[] where, List listDatas) throws Exception {
		Object client = getConnection(dbName);
		
		Object repository = getRepository(client);
		Object function = null;
		Object tableList = null;
		
		try {
			function = getFunction(getFunctionTemplate(repository, "EXTRACT_TABLE_DATA"));
			tableList = getTableParameterList(function);
			
			populateTable(tableList, "FROMCLAUSE", from);
			populateTable(tableList, "FIELDS", fields);
			// An empty or null where array leaves WHERECLAUSE unfilled.
			if(where != null && where.length > 0) {
				populateTable(tableList, "WHERECLAUSE", where);
			}
			
			executeFunction(function, client);
			
			Object table = tableList.getClass().getMethod("getTable", new Class[]{String.class}).invoke(tableList, new Object[]{"DATA"});
			
			saveDataForV6(table, listDatas);
		} finally {
			quitConnection(client, repository);
		}
		
	}
	
	/**
	 * fill an input table of the query with the given values
	 * @param tableList input table list
	 * @param type input table type
	 * @param names values to put into the table
	 * @throws Exception
	 */
	private static void populateTable(Object tableList, String type, String[] names) throws Exception {
		// Appends one row per name and writes each name into the first field of its row. An empty
		// names array fails on the first write. Since errors here are only logged, the table is
		// then left without values.
		Object resultTable = null;
		
		try {
			resultTable = ((JCO.ParameterList)tableList).getTable(type);
			((JCO.Table)resultTable).appendRows(names.length);
			
			int pos = 0;
			
			do {
				((JCO.Table)resultTable).setValue(names[pos++], 0);
			} while(((JCO.Table)resultTable).nextRow());
			
		} catch(Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		
	}
	
	/**
	 * Splitting starts at index 1, so the first character of each DATA row is skipped. For
	 * example, "|A|B" gives "A" and "B".
	 */
	private static void saveDataForV6(Object table, List dNames) throws Exception{
		int startPos = 1;
		ArrayList listRow = new ArrayList();
		if(((JCO.Table)table).getNumRows()  > 0){
			do{
				addRow(startPos, ((JCO.Table)table).fields().nextField().getString(), listRow);
				dNames.add((String[])listRow.toArray(new String[0]));
				listRow.clear();
			} while(((JCO.Table)table).nextRow());
		}
	}
	
}
