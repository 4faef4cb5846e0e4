/*
 * Returns the distinct non-blank values of one column of a process's system table, for filling a
 * choice list. The column name is checked against FR_SYSTEM_ID and the system's parameter names
 * before it is placed in the SQL text. An unknown name yields an empty array without touching the
 * database. Values come back grouped and ordered by the column, are optionally filtered by a
 * case-insensitive substring of the value or of its short pinyin form, and each becomes a {text,
 * value} object. Errors are logged, and whatever was gathered is still written back.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.StringUtils;
import com.fr.stable.pinyin.PinyinHelper;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessGeneralTaskGetParaItemAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "getparaitems";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String paraName = WebUtils.getHTTPRequestParameter(req, "paraName");
        String processIDStr = WebUtils.getHTTPRequestParameter(req, "processid");
        String filter = WebUtils.getHTTPRequestParameter(req, "filter");
        // A non-numeric processid throws NumberFormatException before any lookup.
        long processID = Long.parseLong(processIDStr);
        ProcessOB simpleProcess = ProcessDefineCache.getInstance().getProcessByID(processID);
        // This check comes before the name is concatenated into the query.
        if (!isSystemColumn(simpleProcess, paraName)) {
            ProcessServiceUtils.writeBack(res, new JSONArray().toString());
            return;
        }
        String tableName = "FR_T_" + simpleProcess.getSystem().getSystemName().toUpperCase();
        String sql = "select ";
        // For column "status" of system "bug" this builds "select status from FR_T_BUG group by
        // status order by  status"; grouping returns each distinct value once.
        sql += paraName + " from " + tableName + " group by  " + paraName + " order by  " + paraName;

        Connection con = getConnection();
        JSONArray jsonArray = new JSONArray();
        try {
            PreparedStatement stat = con.prepareStatement(sql);
            ResultSet set = stat.executeQuery();
            while (set.next()) {
                String value = set.getString(paraName);
                // Null and whitespace-only values are left out.
                if (StringUtils.isNotBlank(value)) {
                    // With no filter parameter, every value is accepted.
                    if (filter == null || matchs(value, filter)) {
                        JSONObject obj = new JSONObject();
                        // For the bugiteration column, an integer value gets a text made of the
                        // number and two dates built from it with consecutive month arguments. A
                        // non-integer value falls into the catch and keeps its plain text.
                        if (ComparatorUtils.equals(paraName, "bugiteration")) {
                            try {
                                int intValue = Integer.parseInt(value);
                                Date start = DateUtils.createDate(2012, intValue - 11, 1);
                                Date end = DateUtils.createDate(2012, intValue - 10, 1);
                                obj.put("text", intValue + "("
                                        + DateUtils.getDate2Str("yyyy/MM/dd", start) + "-"
                                        + DateUtils.getDate2Str("yyyy/MM/dd", end));
                            } catch (Exception e) {
                                obj.put("text", value);
                            }
                        } else {
                            obj.put("text", value);
                        }
                        // The value stays the raw column value, whatever text is shown.
                        obj.put("value", value);
                        jsonArray.put(obj);
                    }
                }
            }
            DBUtils.closeResultSet(set);
            DBUtils.closeStatement(stat);

        } catch (Exception e) {
            // Only the message is logged, without the stack trace.
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        } finally {
            DBUtils.closeConnection(con);
        }
        ProcessServiceUtils.writeBack(res, jsonArray.toString());
    }

    /**
     * Compares case-insensitively: the value "Open" with the filter "pe" matches on the first
     * test. Otherwise the short pinyin form of the value is tried. Both arguments must be
     * non-null.
     */
    public static boolean matchs(String value, String filter) {
        if (value.toUpperCase().indexOf(filter.toUpperCase()) != -1) {
            return true;
        }
        if (PinyinHelper.getShortPinyin(value).toUpperCase().indexOf(filter.toUpperCase()) != -1) {
            return true;
        }
        return false;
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
        return PlatformDB.getDB().createConnection();
    }
}
