/*
 * Runs a configured stored procedure over JDBC and turns each result it produces into a table
 * model that callers can look up by name. A lookup such as getProcedureDataModel calls
 * creatCacheableDataModel, which first runs prepareCall to open a connection, build a "{call
 * name(?,...)}" string, bind or register each parameter and execute. It then runs creatDataModels
 * to read result sets and parameter values into models and close the statement and connection. The
 * connection and statement fields carry state between these two steps, so the whole sequence runs
 * under the instance lock. The models of the last run stay in dataModelList, while result names,
 * the query, the parameters and a few options are saved to and restored from XML.
 */
package com.fr.data.impl.storeproc;

import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.base.StoreProcedureParameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.Oracle10gDialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.handler.SQLTypeHandler;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * This class represents a stored procedure table data.
 *
 */

/*
 * How to use a store procedure.
 * 
 * create procedure pro_2 
 * as
 * -- Add the parameters for the stored procedure here
 * select * from arrivals a where arrival_id>?
 * begin
 * DBMS_OUTPUT.PUT_LINE('pro_2');
 * -- Insert statements for procedure here
 * 
 * end
 * Or use paramters: create procedure getAllData @arrivalId int
	 as select * from arrivals where arrival_id<@arrivalId;
	 
	 create procedure pro_after2000 (arrivalId int) as select * from arrivals where arrival_id>arrivalId;
 */
public final class StoreProcedure extends AbstractParameterTableData implements XMLable {

    //4个,name,type,schema,value
    private static final int PARAMETER_PROPERTY_COUNT = 4;

    public static final String XML_TAG = "StoreProcedure";

    //用来拼接存储过程和结果集名的字符
    public static final String SPLIT = "_";

    /**
     * Computed once when the class loads; isShareTableData combines it with the per-instance share
     * flag, so setting share cannot make that method return true when this is false.
     */
    private static boolean shareAvailable = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.PERFORMCE_OPTIMISE.support();

    /**
     * Holds the models from the most recent run, in the order creatDataModels produced them;
     * prepareCall empties it after each execution, and creatLazyDataModel returns a copy of it
     * without touching the database.
     */
    private List dataModelList = new ArrayList();

    //是否在同一个workbook共享存储过程
    private boolean share = false;

    /**
     * Row limit above which a result set is held by a disk-cached model instead of in memory; -1
     * or 0 keeps every result in memory, and readXML falls back to -1 when the attribute is
     * missing.
     */
    private int maxMemRowCount = -1;

    /**
     * sql query(including procedure name) of this StoreProcedure.
     */
    private String query;

    /**
     * parameter array.
     */
    private StoreProcedureParameter[] parameters = new StoreProcedureParameter[0];

    //结果集名
    private ArrayList resultNames;

    /**
     * 这两个不需要持久化
     */
    transient private Connection connection;
    /**
     * Set by prepareCall and consumed by creatDataModels, which closes it and resets it to null;
     * release does the same after a failed run.
     */
    transient private CallableStatement statement;

    /**
     * Returns a new array holding the same parameters ordered by name with a collator for the
     * Chinese locale, leaving the input array in its order; the names are sorted first, then each
     * sorted name is matched back to a parameter carrying that name.
     */
    public static StoreProcedureParameter[] getSortPara(StoreProcedureParameter[] sps) {
        StoreProcedureParameter[] cps = new StoreProcedureParameter[sps.length];
        String[] temp = new String[sps.length];
        for (int i = 0; i < sps.length; i++) {
            temp[i] = sps[i].getName();
        }
        Arrays.sort(temp, Collator.getInstance(Locale.CHINA));
        for (int i = 0; i < sps.length; i++) {
            String word = temp[i];
            for (int k = 0; k < sps.length; k++) {
                if (ComparatorUtils.equals(word, sps[k].getName())) {
                    cps[i] = sps[k];
                    break;
                }
            }
        }
        return cps;
    }

    /**
     * database connection.
     */
    private com.fr.data.impl.Connection database;


    //存储过程不支持分页取数，取回来的是一个游标，关系数据库的SQLTableData的游标分页有些分页预览的意思，但是坏处就是拉到数据结束无法展开
    //存储过程不区分是否需要预览那么多数据，所以防止拉取数据后还得二次执行SQL，所以存储过程不用游标，拉取到数据
    //存储过程一次就取结束，展开也不会各种兜圈子,并且预览需要的所有结果集（缓存到map中）.
    private boolean isCalculating;
    private boolean isFirstExpand = true;

    /**
     * serial version uid.
     */
    private static final long serialVersionUID = 1L;

    /**
     * resultNames starts empty and is filled by runs on non-Oracle databases or by readXML.
     */
    public StoreProcedure() {
        resultNames = new ArrayList();
    }

    public void setCalculating(boolean isCalculating) {
        this.isCalculating = isCalculating;
    }

    public boolean isCalculating() {
        return this.isCalculating;
    }

    /**
     * 获取存储过程字段名
     * @param calculator 计算器
     * @param tableName 表名
     * @return 字段名数组
     */
    public String[] getStoreProcedureColumnNames(Calculator calculator, String tableName) {
        // Executes the procedure again on each call; an empty array means no model could be
        // produced, for instance after a connection failure.
        ProcedureDataModel dataModel = getProcedureDataModel(calculator, tableName);
        if (dataModel != null) {
            return dataModel.getColumnName();
        }
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public ArrayList getResultNames() {
        return resultNames;
    }

    public ProcedureDataModel getProcedureDataModel(Calculator calculator, String tableName) {
        // Drops everything up to and including the first "_", so "pro_Table1" is matched as
        // "Table1" and "my_pro_Table" as "pro_Table"; a name without "_" is used whole because
        // indexOf returns -1.
        String pureTableName = tableName.substring(tableName.indexOf(SPLIT) + 1);
        // Each lookup executes the procedure and rebuilds every model rather than reusing
        // dataModelList.
        ProcedureDataModel[] pdms = creatDataModel(calculator);
        if (pdms == null || pdms.length == 0) {
            return null;
        }
        // When no model matches, the loop falls through and the first model is returned, so a
        // non-matching name still yields data as long as one model exists.
        int length = pdms.length;
        for (int i = 0; i < length; i++) {
            if (ComparatorUtils.equals(pureTableName, pdms[i].getName())) {
                return pdms[i];
            }
        }
        //有些存储过程输出参数不是nameSpace
        return pdms[0];
    }

    public int getDataModelSize() {
        return dataModelList.size();
    }

    /**
     * Clears the data model list.
     */
    public void resetDataModelList() {
        this.dataModelList.clear();
    }

    /**
     * Returns a snapshot of the models from the last run without executing anything; it is empty
     * before the first run or after resetDataModelList.
     */
    public ProcedureDataModel[] creatLazyDataModel() {
        ProcedureDataModel[] result = new ProcedureDataModel[dataModelList.size()];
        dataModelList.toArray(result);
        return result;
    }

    public ProcedureDataModel[] creatDataModel(Calculator calculator) {
        return creatCacheableDataModel(calculator);
    }

    /**
     * Synchronized so two callers cannot interleave their use of the shared connection and
     * statement fields. Any SQL or table-data failure is logged, the statement and connection are
     * released, and an empty array is returned instead of an exception.
     */
    public synchronized ProcedureDataModel[] creatCacheableDataModel(CalculatorProvider cp) {
        try {
            prepareCall(cp);
            return creatDataModels();
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        } catch (TableDataException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        release();
        return new ProcedureDataModel[0];
    }

    /**
     * Run a store procedure.
     *
     * @throws SQLException               SQL Exception.
     */
    private void prepareCall(CalculatorProvider cp) throws SQLException, TableDataException {
        synchronized (this) {
            try {
                // When the connection cannot be opened, the error is logged and the method returns
                // with statement unset, so creatDataModels then returns an empty array.
                connection = this.database.createConnection();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                return;
            }
            // A null query also returns before any statement is prepared.
            if (this.query == null) {
                return;
            }
            Dialect dialect = DialectFactory.generateDialect(connection);
            // Evaluates the configured parameters against the calculator; the resulting array is
            // indexed in step with this.parameters in the loop below.
            Parameter[] execationParameters = Parameter.providers2Parameter(Calculator.processParameters(cp, parameters));
            // Builds the call string with one placeholder per evaluated parameter and lets
            // ParameterHelper substitute template references in it.
            String newQuery = getNewQuery(dialect, execationParameters);
            // paramters count must be equals the related procedures'
            statement = connection.prepareCall(newQuery);
            // JDBC positions are 1-based, so parameter i sits at position i + 1; the order of the
            // parameters array has to match the procedure's own parameter order.
            for (int i = 0; i < this.parameters.length; i++) {
                StoreProcedureParameter storeParameter = this.parameters[i];
                SQLTypeHandler sth = dialect.buildSQLTypeHandlerFactory().getTypeHandler(new Integer(storeParameter.getType()));
                // Parameters whose schema is 2147483645 get no input value; every other one has
                // its evaluated value converted by calculateHandlerValue and bound through the
                // dialect's type handler for its declared SQL type. An evaluation error is logged
                // and leaves that position unbound.
                if (storeParameter.getSchema() != 2147483645) {//返回值内容为null会报错
                    try {
                        sth.setValue(statement, i + 1, calculateHandlerValue(execationParameters[i].getValue(), cp), storeParameter.getType());
                    } catch (UtilEvalError e) {
                        FRLogger.getLogger().error(e.getMessage(), e);
                    }
                }
                // Every parameter whose schema is not 2147483646 is registered as an output, so a
                // parameter with any third schema value is both bound and registered.
                if (storeParameter.getSchema() != 2147483646) {//输出参数个数最好和存储过程一致否则会拿到null
                    statement.registerOutParameter(i + 1, storeParameter.getType());
                }
            }
            statement.execute();
            FRLogger.getLogger().info("SQL:\n" + newQuery);
            // Resets list.
            dataModelList.clear();
            return;
        }
    }

    /**
     * Formulas are evaluated with the calculator, and Primitive.NULL is mapped to Java null; dates
     * become text in the pattern yyyy-MM-dd HH:mm:ss; any other value passes through unchanged for
     * the type handler to convert.
     */
    private Object calculateHandlerValue(Object obj, CalculatorProvider cp) throws UtilEvalError {
        if (obj instanceof FormulaProvider) {
            return ComparatorUtils.equals(cp.eval((FormulaProvider) obj), Primitive.NULL) ? null : cp.eval((FormulaProvider) obj);
        } else if (obj instanceof Date) {//只有parameter.getValue时才会走到这里,替换符处理反倒没走这里，走的appendParamter
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf.format(obj);
        } else {
            return obj;
        }
    }

    private String getNewQuery(Dialect dialect, Parameter[] execationParameters) {
        String sql = getCallQuery(dialect, execationParameters.length);
        return ParameterHelper.analyzeCurrentContextTableData4Templatee(sql, execationParameters);
    }

    /**
     * Result sets come first, named "Table", "Table1", "Table2" in the order the driver returns
     * them. The loop stops at the first result that is not a result set. After them comes one
     * model per parameter whose schema is not 2147483646: cursors become full tables named after
     * the parameter, and any other value becomes a one-row, one-column table. Returns an empty
     * array when no statement was prepared.
     */
    private ProcedureDataModel[] creatDataModels() throws TableDataException, SQLException {
        synchronized (this) {
            if (statement == null) {
                return new ProcedureDataModel[0];
            }
            // Oracle is recognised by its dialect class; for Oracle, result names are not recorded
            // and DATE columns are read as timestamps.
            boolean isOracle = DialectFactory.generateDialect(connection) instanceof Oracle10gDialect;
            ResultSet resultSet = statement.getResultSet();
            if (resultSet != null) {
                // Callers look models up by these names, so the first result set must be "Table"
                // and later ones "Table1", "Table2" and so on.
                dataModelList.add(createDataModeByResultSet(resultSet, isOracle, "Table"));
                int i = 0;
                while (statement.getMoreResults()) {
                    i++;
                    resultSet = statement.getResultSet();
                    dataModelList.add(createDataModeByResultSet(resultSet, isOracle, "Table" + i));
                }
            }
            for (int i = 0; i < this.parameters.length; i++) {
                StoreProcedureParameter praString = this.parameters[i];
                if (praString.getSchema() != 2147483646) {
                    // Reading by position i + 1 mirrors the positions used when binding and
                    // registering in prepareCall.
                    Object obj = statement.getObject(i + 1);
                    if (obj instanceof ResultSet) {
                        resultSet = (ResultSet) obj;
                        dataModelList.add(createDataModeByResultSet(resultSet, isOracle, praString.getName()));
                    } else {
                        // A scalar output is wrapped as a one-row table whose single column is
                        // named after the parameter; a parameter named total that returns 42 gives
                        // a model with one cell holding 42.
                        List rowList = new ArrayList(1);
                        rowList.add(new Object[]{obj});
                        String[] columnNames = new String[]{praString.getName()};
                        dataModelList.add(new MemCachedProcedureDataModel(rowList, columnNames, praString.getName()));
                    }
                }
            }
            // Closes the result set held in the local variable, then the connection and statement;
            // statement is reset to null so a second call without prepareCall returns an empty
            // array.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeConnection(connection);
            DBUtils.closeStatement(statement); statement = null;
            //返回resultList
            ProcedureDataModel[] result = new ProcedureDataModel[dataModelList.size()];
            dataModelList.toArray(result);
            return result;
        }
    }

    /**
     * Records each non-Oracle result name once in resultNames, which writeXML persists, then reads
     * every row. With maxMemRowCount 1000, a result of 1500 rows goes to a disk-cached model and
     * one of 800 rows stays in memory; with -1 or 0 every result stays in memory.
     */
    private ProcedureDataModel createDataModeByResultSet(ResultSet resultSet, boolean isOracle, String resultName) throws SQLException, TableDataException {
        synchronized (this) {
            //非oracle需要存下
            if (!resultNames.contains(resultName) && !isOracle) {
                resultNames.add(resultName);
            }
            ResultSetMetaData rsmd = resultSet.getMetaData();
            List rowList = createRowList(resultSet, rsmd, isOracle);
            if (maxMemRowCount > 0) {
                if (rowList.size() > maxMemRowCount) {
                    return new DiskCacheProcereDataModel(rowList, creatColumnName(rsmd), resultName);
                }
            }
            return new MemCachedProcedureDataModel(rowList, creatColumnName(rsmd), resultName);
        }
    }

    /**
     * Store precedure requires to fetch all records each time.
     *
     * @return All the rows list.
     * @throws java.sql.SQLException SQL Exception
     */
    private List createRowList(ResultSet resultSet, ResultSetMetaData rsmd, boolean isOracle) throws TableDataException, SQLException {
        synchronized (this) {
            List rowList = new ArrayList();
            int columnCount = rsmd.getColumnCount();
            try {
                // Column types are read once up front, so the per-row loop only consults the
                // array.
                int[] types = new int[columnCount];
                if (rsmd != null) {
                    for (int i = 0; i < columnCount; i++) {
                        types[i] = rsmd.getColumnType(i + 1);
                    }
                }
                while (resultSet.next()) {
                    Object[] values = new Object[columnCount];
                    for (int j = 0; j < columnCount; j++) {
                        //没游标后报的异常也不一样,还没确定到底是哪个driver的,先这样处理吧
                        try {
                            // For Oracle, DATE columns are read with getTimestamp and all other
                            // columns with getObject; for other databases every column uses
                            // getObject.
                            if (isOracle) {
                                if (types[j] == Types.DATE) {
                                    values[j] = resultSet.getTimestamp(j + 1);
                                } else {
                                    values[j] = resultSet.getObject(j + 1);
                                }
                            } else {
                                values[j] = resultSet.getObject(j + 1);
                            }
                        } catch (SQLException ex) {
                            // A failure reading one cell leaves that cell null and continues with
                            // the rest of the row instead of aborting the whole result.
                            values[j] = null;
                        }
                    }
                    rowList.add(values);
                }
            } catch (Exception e) {
                // Any other failure releases the statement and connection, logs the root cause
                // when there is one and rethrows as a TableDataException, which
                // creatCacheableDataModel logs before returning an empty array.
                try {
                    release();
                } catch (Exception ex) {
                    FRLogger.getLogger().error("Error happens while releaseConnection");
                }
                if (e.getCause() != null) {
                    FRLogger.getLogger().error("Caused By:" + e.getCause().getMessage(), e.getCause());
                }
                throw new TableDataException(e.getMessage(), e);
            }
            return rowList;
        }
    }

    public boolean isFirstExpand() {
        return isFirstExpand;
    }


    public void setFirstExpand(boolean isFirst) {
        this.isFirstExpand = isFirst;
    }


    /**
     * Get column name from ResultSetMetaData.
     *
     * @param rsmd the ResultSetMetaData object to get column name from.
     * @return column name arrays.
     * @throws SQLException SQL Exception
     */
    private String[] creatColumnName(ResultSetMetaData rsmd) throws SQLException {
        int columnCount = rsmd.getColumnCount();
        String[] temp = new String[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Empty names are replaced by position: with three columns where the first and third
            // are unnamed, the names become "Column", the second column's own name, and "Column2".
            String name = rsmd.getColumnName(i + 1);
            // 如果沒有取到字段名稱设为Column，Column1...
            temp[i] = ComparatorUtils.equals(name, "") ? ("Column" + (i == 0 ? "" : String.valueOf(i))) : name;
        }
        return temp;
    }

    /**
     * Release StoreProcedure.
     */
    public void release() {
        // Used after a failed run; resetting statement to null makes creatDataModels treat the
        // instance as having no pending execution.
        DBUtils.closeStatement(statement); statement = null;
        DBUtils.closeConnection(connection);
    }

    /**
     * Gets database connection.
     *
     * @return database connection.
     */
    public com.fr.data.impl.Connection getDatabaseConnection() {
        return database;
    }

    /**
     * Sets database.
     *
     * @param database database connection.
     */
    public void setDatabaseConnection(com.fr.data.impl.Connection database) {
        this.database = database;
    }

    /**
     * Generates SQL string from dialect and store pocedure parameters.
     *
     * @param dialect    Dialect
     * @param paraLength Stored procedure paramter length.
     * @return return the SQL string to call stored procedure.
     */
    private String getCallQuery(Dialect dialect, int paraLength) {
        StringBuffer sb = new StringBuffer();
        sb.append("{call ");
        // The query is split on dots and only its last two parts are kept: "dbo.getAllData"
        // becomes schema dbo and name getAllData, "a.b.c" becomes b and c, and a name with no dot
        // has no schema.
        String[] temp = query.split("\\.");
        Table pro = null;
        if (temp.length > 1) {
            pro = new Table(temp[temp.length - 2], temp[temp.length - 1]);
        } else {
            pro = new Table(temp[0]);
        }
        sb.append(dialect.table2SQL(pro) + "(");
        // One placeholder per parameter, separated by commas, so two parameters give "{call
        // name(?,?)}" and none gives "{call name()}", with the name rendered by the dialect.
        for (int i = 0; i < paraLength; i++) {
            sb.append('?');
            if (i != paraLength - 1) {
                sb.append(',');
            }
        }
        sb.append(')');
        sb.append("}");
        return sb.toString();
    }

    /**
     * Get querystring
     *
     * @return querystring
     */
    public String getQuery() {
        return query;
    }

    /**
     * Set query
     */
    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Gets parameters.
     *
     * @return parameters array
     */
    public StoreProcedureParameter[] getParameters() {
        return this.parameters;
    }

    /**
     * Set parameters.
     *
     * @param parameters parameters array.
     */
    public void setParameters(StoreProcedureParameter[] parameters) {
        // Stores the given array itself, so later changes to it are seen here; clone shares it the
        // same way.
        this.parameters = parameters;
    }

    /**
     * 获取所有的in类型的parameter
     *
     * @return parameters array
     */
    public StoreProcedureParameter[] get_IN_Parameters() {
        // Returns a new array of the parameters whose schema is not 2147483645, keeping their
        // order; the array grows by one for each match.
        StoreProcedureParameter[] sps = new StoreProcedureParameter[0];
        for (int i = 0, count = parameters.length; i < count; i++) {
            if (parameters[i].getSchema() != 2147483645) {                       //只要输入参数
                sps = (StoreProcedureParameter[]) ArrayUtils.add(sps, parameters[i]);
            }
        }
        return sps;
    }

    /**
     * Serialises the parameters by concatenating each one's toString; setParameterList parses this
     * text back and expects four bracketed fields per parameter in the order name, type, schema,
     * value.
     */
    private String getParameterListString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.parameters.length; i++) {
            sb.append(this.parameters[i].toString());
        }
        return sb.toString();
    }

    private void setParameterList(String s) {
        // Splitting "[name:id][type:4][schema:1][value:5]" gives "[name:id", "type:4", "schema:1"
        // and "value:5]", and the next two lines strip the outer brackets.
        String[] temp = s.split("\\]\\[");
        temp[0] = temp[0].substring(1);//第一个"["
        String last = temp[temp.length - 1];
        temp[temp.length - 1] = last.substring(0, last.length() - 1); // 最后一个"]"
        StoreProcedureParameter[] parameters = new StoreProcedureParameter[temp.length / PARAMETER_PROPERTY_COUNT];
        for (int i = 0; i < temp.length; i += PARAMETER_PROPERTY_COUNT) {
            StoreProcedureParameter para = new StoreProcedureParameter();
            String name = temp[i];
            String type = temp[i + 1];
            String schema = temp[i + 2];
            String value = temp[i + 3];
            // Each field keeps the text after its first colon, so "value:a:b" yields "a:b"; schema
            // and type must parse as integers or a NumberFormatException propagates to the caller.
            name = name.substring((name.indexOf(':') + 1));
            schema = schema.substring(schema.indexOf(':') + 1);
            type = type.substring(type.indexOf(':') + 1);
            value = value.substring(value.indexOf(':') + 1);
            para.setName(name);
            para.setSchema(Integer.parseInt(schema));
            para.setType(Integer.parseInt(type));
            para.setValue(value);
            parameters[i / PARAMETER_PROPERTY_COUNT] = para;
        }
        this.setParameters(parameters);
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    /**
     * True only when the class-load check succeeded and share is set on this instance.
     */
    public boolean isShareTableData() {
        return shareAvailable && share;
    }

    public int getMaxMemRowCount() {
        return maxMemRowCount;
    }

    public void setMaxMemRowCount(int maxMemRowCount) {
        this.maxMemRowCount = maxMemRowCount;
    }

    /**
     * Reads information from Xml.
     *
     * @param reader the xml reader.
     */
    public void readXML(XMLableReader reader) {
        // Called for each child node of the procedure's element; each recognised tag sets one part
        // of the state, and unknown tags are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // share
            if ("Attributes".equals(tagName)) {
                // share defaults to false and maxMemRowCount to -1 when absent, matching writeXML,
                // which omits share when false and always writes maxMemRowCount.
                setShare(reader.getAttrAsBoolean("share", false));
                //获取默认值-1，避免读到0就不输出了
                setMaxMemRowCount(reader.getAttrAsInt("maxMemRowCount", -1));
            }
            if ("Connection".equals(tagName)) {
                //数据连接集合里面是类ServerDatabaseConnection,protected而不是public,没法用仓库写法
                //只能判断不是main的情况
                if (reader.getAttrAsString("class", null) != null) {
                    // Only a connection element carrying a class attribute is read; otherwise
                    // database keeps its current value.
                    this.setDatabaseConnection(DataCoreXmlUtils.readXMLConnection(reader));
                }
            } else if ("Query".equals(tagName)) {
                String str;
                if ((str = reader.getElementValue()) != null) {
                    setQuery(str);
                }
            } else if ("ParamterList".equals(tagName)) {
                String str;
                if ((str = reader.getElementValue()) != null) {
                    setParameterList(str);
                }
            } else if ("ResultNames".equals(tagName)) {
                // The nested reader clears resultNames when it sees the element's attributes and
                // then appends each Name child's text, so the saved names replace rather than
                // extend the current ones.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isAttr()) {
                            resultNames.clear();
                        }
                        String str;
                        if (reader.isChildNode() && "Name".equals(reader.getTagName())) {
                            if ((str = reader.getElementValue()) != null) {
                                resultNames.add(str);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Writes data to writer in xml format.
     *
     * @param writer the xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        //如果不共享就不写这个属性
        writer.startTAG("Attributes");
        if (this.share) {
            writer.attr("share", share);
        }
        writer.attr("maxMemRowCount", getMaxMemRowCount()).end();
        
        // With no database the Connection element is omitted, and readXML then leaves the
        // connection unset.
        if (this.database != null) {
            DataCoreXmlUtils.writeXMLConnection(writer, this.database);
        }
        
        writer.startTAG("Query").textNode(getQuery()).end();
        writer.startTAG("ParamterList").textNode(getParameterListString()).end();
        //最多存12个
        writer.startTAG("ResultNames");
        // At most the first 12 result names are written, so readXML restores no more than 12.
        int max = Math.min(12, resultNames.size());
        for (int i = 0; i < max; i++) {
            writer.startTAG("Name").textNode((String) resultNames.get(i)).end();
        }
        writer.end();
    }

    /**
     * To String.
     */
    public String toString() {
        return "StoreProcedure";
    }
    
    /**
     *为了在Calculator获取到相应的DataModel
     *
     */
    public DataModel createDataModel(Calculator calculator) {
      // Returns an empty model without executing the procedure; lookups by name go through the
      // overload below.
      return DataModel.EMPTY_DATAMODEL;
    }
    
    /**
     *为了在Calculator获取到相应的DataModel
     *
     */
    public DataModel createDataModel(Calculator calculator, String name) {
        // Executes the procedure and returns the model whose name matches after the "_" prefix,
        // else the first one, or null when the run produced none.
        return getProcedureDataModel(calculator,name);
    }
    
    /**
     * Object Clone.
     *
     * @return 复制后的对象
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // The database and the parameters array are shared with the original, while the model and
        // result-name lists are new lists holding the same elements, so adding to or clearing one
        // copy's lists does not affect the other.
        StoreProcedure pro = (StoreProcedure) super.clone();
        pro.setDatabaseConnection(this.getDatabaseConnection());
        pro.setParameters(this.getParameters());
        pro.setQuery(this.getQuery());

        pro.setMaxMemRowCount(this.getMaxMemRowCount());
       
        pro.dataModelList = new ArrayList();
        for (int i = 0; i < this.dataModelList.size(); i++) {
        	pro.dataModelList.add(this.dataModelList.get(i));
        }
        pro.resultNames = new ArrayList();
        for (int i = 0; i < this.resultNames.size(); i++) {
        	pro.resultNames.add(this.resultNames.get(i));
        }
        return pro;
    }

    /**
     * 比对自身：首先是一个存储过程实例,check每个列名集合的各项
     * @param obj 比较对象
     * @return 相同返回true，反之false
     */
    public boolean equals(Object obj) {
        // Compares only the connection, the query and the parameters; share, maxMemRowCount,
        // result names and cached models are ignored.
        return obj instanceof StoreProcedure
               && ComparatorUtils.equals(database, ((StoreProcedure) obj).getDatabaseConnection())
               && ComparatorUtils.equals(query, ((StoreProcedure) obj).getQuery())
               && ComparatorUtils.equals(parameters, ((StoreProcedure) obj).getParameters());
    }
}
