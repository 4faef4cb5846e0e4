/*
 * Answers a search over the rows stored for one process's system table. The handler decodes the
 * filter array and the list of columns to show. executeQuery builds a parameterised select over
 * the table named after the process's system. Each result row becomes a JSON object holding
 * FR_SYSTEM_ID, the process id and the requested columns. A filter entry either restricts a known
 * column to a comma-separated set of values, or matches space-separated keywords against every
 * system parameter column and FR_SYSTEM_ID. The connection is closed on every path, and the array
 * is written back even after a failure, so a failure yields an empty or partly filled array.
 */
package com.fr.process.web.services;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralQueryAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "generalquery";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String valueParaJSON = WebUtils.getHTTPRequestParameter(req, "paraValue");
        String showNameJSON = WebUtils.getHTTPRequestParameter(req, "showname");
        // Both parameters must decode to JSON arrays; anything else fails the cast before a
        // connection is opened.
        JSONArray valueArray = (JSONArray) BaseUtils.jsonDecode(valueParaJSON);
        JSONArray showNameArray = (JSONArray) BaseUtils.jsonDecode(showNameJSON);
        String processIdStr = WebUtils.getHTTPRequestParameter(req, "processid");
        // A missing or non-numeric processid throws NumberFormatException out of the handler, also
        // before any connection exists.
        long processId = Long.parseLong(processIdStr);

        Connection con = getConnection();
        JSONArray jsonArray = new JSONArray();
        try {
            // An unknown column name makes executeQuery throw IllegalArgumentException; the catch
            // below logs it and the client receives an empty array.
            ResultSet set = executeQuery(valueArray, processId, con);

            while (set.next()) {
                JSONObject obj = new JSONObject();

                long fr_system_id = set.getLong("FR_SYSTEM_ID");
                ProcessExecutorCache.getInstance().getProcessExecutorByID(fr_system_id);

                obj.put("FR_SYSTEM_ID", fr_system_id);
                obj.put("fr_process_id", processId);
                for (int i = 0; i < showNameArray.length(); i++) {
                    // Each show name is read as a column label; a name the table lacks makes
                    // getString throw, which ends the loop and keeps the objects already built.
                    String paraValue = set.getString(showNameArray.getString(i));
                    // SQL NULL becomes a single space, so every object carries every requested
                    // key.
                    paraValue = paraValue == null ? " " : paraValue;
                    obj.put(showNameArray.getString(i), paraValue);
                }
                jsonArray.put(obj);
            }
            DBUtils.closeResultSet(set);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            con.rollback();
        } finally {
            DBUtils.closeConnection(con);
        }
        // Runs after the finally block, so a JSON array is written whether or not the query
        // succeeded.
        ProcessServiceUtils.writeBack(res, jsonArray.toString());
    }

    /**
     * Joins one clause per filter entry with " and " and binds every value through placeholders,
     * in the same order as sqlParams. Column names go into the SQL text itself, which is why the
     * paraName branch checks them first. The open ResultSet is returned for the caller to close.
     */
    private ResultSet executeQuery(JSONArray paraArray, long processId, Connection con) throws Exception {
        ProcessOB processOB = ProcessDefineCache.getInstance().getProcessByID(processId);
        // For a system named "bug" this gives FR_T_BUG.
        String tableName = "FR_T_" + processOB.getSystem().getSystemName().toUpperCase();
        String sql = "select * from " + tableName + " where ";
        // values bound to the statement's placeholders, in order
        List<String> sqlParams = new ArrayList<String>();
        for (int i = 0; i < paraArray.length(); i++) {
            JSONObject paraObj = paraArray.getJSONObject(i);
            if (paraObj.has("paraName")) {
                String paraName = paraObj.getString("paraName");
                // Only FR_SYSTEM_ID or a parameter of the process's system may be concatenated
                // into the SQL.
                if (!isSystemColumn(processOB, paraName)) {
                    throw new IllegalArgumentException("Unknown parameter: " + paraName);
                }
                // For paraName "status" and paraValue "open,,closed", the values are
                // ["open","","closed"]; the empty one is skipped, str becomes "?,?", and the
                // clause is "status in (?,?) and ". String.split also drops trailing empty
                // strings.
                String[] values = paraObj.getString("paraValue").split(",");
                String str = "";
                for (int j = 0; j < values.length; j++) {
                    if (StringUtils.isEmpty(values[j])) {
                        continue;
                    }
                    str += "?";
                    sqlParams.add(values[j]);
                    if (j != values.length - 1) {
                        str += ",";
                    }
                }
                // An entry whose values are all empty adds no clause and no parameters.
                if (!StringUtils.isEmpty(str)) {
                    sql += paraName + " in (" + str + ") and ";
                }
            } else if (paraObj.has("queryKeyWord")) {
                // With keywords "ab cd" and parameters p1 and p2, the group becomes "(p1 like ? or
                // p1 like ? or p2 like ? or p2 like ? or FR_SYSTEM_ID like ? or FR_SYSTEM_ID like
                // ?)", binding %ab% and %cd% three times in that order.
                String[] keyWords = paraObj.getString("queryKeyWord").split(" ");
                // Starts from the SQL built so far, so clauses from earlier entries are kept ahead
                // of the parenthesised group.
                String sqlPart = sql + "(";
                int paraLength = processOB.getSystem().getParametersLength();
                for (int m = 0; m < paraLength; m++) {
                    String paraName = processOB.getSystem().getParameter(m).getName();
                    int valuesLength = keyWords.length;
                    for (int n = 0; n < valuesLength; n++) {
                        sqlPart += paraName + " like ?";
                        sqlParams.add("%" + keyWords[n] + "%");
                        if (n != valuesLength - 1) {
                            sqlPart += " or ";
                        }
                    }
                    sqlPart += " or ";
                }
                int valuesLength = keyWords.length;
                for (int n = 0; n < valuesLength; n++) {
                    sqlPart += "FR_SYSTEM_ID like ?";
                    sqlParams.add("%" + keyWords[n] + "%");
                    if (n != valuesLength - 1) {
                        sqlPart += " or ";
                    }
                }
                sqlPart += ")";
                sql = sqlPart + " and ";
            }
        }

        // Removes the trailing "and " after the last clause. When no clause was added, the
        // dangling "where " is removed next, so an empty filter array selects every row.
        if (sql.endsWith("and ")) {
            sql = sql.substring(0, sql.length() - 4);
        }

        if (sql.endsWith("where ")) {
            sql = sql.substring(0, sql.length() - 6);
        }
        PreparedStatement stat = con.prepareStatement(sql);
        for (int i = 0; i < sqlParams.size(); i++) {
            // JDBC placeholders are 1-based, hence i + 1.
            stat.setString(i + 1, sqlParams.get(i));
        }
        ResultSet set = stat.executeQuery();
        return set;
    }

    /**
     * Matches the name case-insensitively against FR_SYSTEM_ID and each parameter name of the
     * process's system; null is rejected.
     */
    private static boolean isSystemColumn(ProcessOB processOB, String name) {
        if (name == null) {
            return false;
        }
        if ("FR_SYSTEM_ID".equalsIgnoreCase(name)) {
            return true;
        }
        int len = processOB.getSystem().getParametersLength();
        for (int m = 0; m < len; m++) {
            if (name.equalsIgnoreCase(processOB.getSystem().getParameter(m).getName())) {
                return true;
            }
        }
        return false;
    }

    private Connection getConnection() throws Exception {
        // The caller owns the returned connection and must close it.
        return PlatformDB.getDB().createConnection();
    }
}
