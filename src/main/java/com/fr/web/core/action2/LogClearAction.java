package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 清除日志: kind=exe, err, sch 或 all (默认) 的记录, 有 before (yyyy-MM-dd) 时只清除那天之前的; 答复清除的条数.
 */
public class LogClearAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "fg_clear";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String kind = WebUtils.getHTTPRequestParameter(req, "kind");
        String before = WebUtils.getHTTPRequestParameter(req, "before");
        // before is a date only. Midnight is appended, so records from that day itself are kept. A
        // value not in yyyy-MM-dd form makes Timestamp.valueOf throw IllegalArgumentException
        // before any table is touched.
        Timestamp limit = StringUtils.isBlank(before) ? null : Timestamp.valueOf(before.trim() + " 00:00:00");
        int count = 0;
        // A missing kind clears all three tables. An unknown kind clears none and answers 0.
        if (kind == null || "all".equalsIgnoreCase(kind) || "exe".equalsIgnoreCase(kind)) {
            count += clear(DBRecordManager.EXECUTE_TABLE, limit);
        }
        if (kind == null || "all".equalsIgnoreCase(kind) || "err".equalsIgnoreCase(kind)) {
            count += clear(DBRecordManager.ERROR_TABLE, limit);
        }
        if (kind == null || "all".equalsIgnoreCase(kind) || "sch".equalsIgnoreCase(kind)) {
            count += clear(DBRecordManager.SCHEDULE_TABLE, limit);
        }
        JSONObject jo = new JSONObject();
        jo.put("cleared", count);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    private static int clear(String table, Timestamp before) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DBRecordManager.getDB().createConnection();
            String name = DBRecordManager.tableName(con, table);
            // A null table name counts as nothing to clear.
            if (name == null) {
                return 0;
            }
            // Only the name that tableName returned is joined into the SQL. The date is bound as a
            // parameter.
            ps = con.prepareStatement("DELETE FROM " + name + (before == null ? "" : " WHERE logtime < ?"));
            if (before != null) {
                ps.setTimestamp(1, before);
            }
            int n = ps.executeUpdate();
            // Committed only when the connection does not auto-commit. Otherwise the delete is
            // already committed.
            if (!con.getAutoCommit()) {
                con.commit();
            }
            return n;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return 0;
        } finally {
            // Closed in finally, which also runs on the early return of 0.
            DBUtils.closeStatement(ps);
            DBUtils.closeConnection(con);
        }
    }
}
