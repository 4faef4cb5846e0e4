/*
 * Queries the log table fr_schedulerecord for records in a date range, optionally limited to a
 * comma-separated list of task names, and prints the rows newest first as a JSON array. Types 9
 * and 10 are read when issapsyn is "true", and types 7 and 8 otherwise. actionCMD turns the names
 * into bind placeholders, getQuery builds the SQL around them and getTypeWhere adds the type
 * filter. The dates and then the names are bound in that same order.
 */
package com.fr.schedule.web;

import com.fr.data.core.db.DBUtils;
import com.fr.general.DateUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 调度日志查询
 *
 */
public class ScheduleMonitorQueryAction extends ActionNoSessionCMD {
    /**
     * Query failures are logged here at INFO level, with only the exception message.
     */
    private FRLogger log = FRLogger.getLogger();

    public String getCMD() {
        return "schedule_monitorquery";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String tname = WebUtils.getHTTPRequestParameter(req, "taskname");
        //tname是一个被,分割的字符串

        boolean isSapSyn = "true".equals(WebUtils.getHTTPRequestParameter(req, "issapsyn"));

        String[] splitName = new String[0];
        // A blank tname leaves splitName empty, so no name filter is added and no extra parameters
        // are bound.
        if (StringUtils.isNotBlank(tname)) {
            // Each name becomes one placeholder: "a,b,c" splits into three values and tname is
            // rebuilt as "?,?,?", which getQuery puts in the IN list while splitName keeps the
            // values for binding.
            splitName = tname.split(",");
            tname = "";
            for (int i = 0; i < splitName.length; i++) {
                tname += "?";
                if (i < splitName.length - 1) {
                    tname += ",";
                }
            }
        }

        String sdate = WebUtils.getHTTPRequestParameter(req, "startdate");
        String edate = WebUtils.getHTTPRequestParameter(req, "enddate");
        if (StringUtils.isNotBlank(edate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateUtils.string2Date(edate,
                    false));
            // The end date moves one day later because the query uses logtime < end, so records
            // from the chosen end day are still included; Calendar is lenient by default, so day
            // 31 plus one rolls into the next month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
            // The shifted date goes back to text because it is bound with setString, like the
            // start date.
            edate = DateUtils.DATEFORMAT2.format(calendar.getTime());
        }
        // Defaults: a blank start becomes the epoch start and a blank end becomes the current time
        // (not shifted), so a request with no dates returns every record up to now.
        sdate = StringUtils.isBlank(sdate) ? "1970-01-01 00:00:00" : sdate;
        edate = StringUtils.isBlank(edate) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : edate;
        String queryString = getQuery(tname, isSapSyn);
        Connection con = null;
        JSONArray jsonArray = new JSONArray();
        try {
            con = DBRecordManager.getDB().createConnection();
            PreparedStatement stmt = con.prepareStatement(queryString);
            // The binding order must match getQuery: index 1 is the lower logtime bound, index 2
            // the upper bound, and indexes 3 onward the names in split order.
            stmt.setString(1, sdate);
            stmt.setString(2, edate);
            for (int i = 0; i < splitName.length; i++) {
                stmt.setString(3 + i, splitName[i]);
            }
            ResultSet rs = stmt.executeQuery();
            while (rs.next()) {
                JSONObject jsonObJect = new JSONObject();
                jsonObJect.put("taskname", rs.getString("tname"));
                // type is read as a short, matching the numeric codes written by getTypeWhere.
                jsonObJect.put("type", rs.getShort("type"));
                jsonObJect.put("msg", rs.getString("msg"));
                jsonObJect.put("detailmsg", rs.getString("detailmsg"));
                jsonObJect.put("trace", rs.getString("trace"));
                jsonObJect.put("logtime", rs.getString("logtime"));
                jsonArray.put(jsonObJect);
            }
            // The writer is created only after all rows are read, so a failing query leaves the
            // response body empty.
            PrintWriter out = WebUtils.createPrintWriter(res);
            out.print(jsonArray.toString());
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any exception from connecting, binding or reading is logged and not rethrown, so the
            // caller sees an empty response instead of an error.
            log.log(Level.INFO, e.getMessage());
        } finally {
            // Runs whether or not the query succeeded, so the connection is released on both
            // paths.
            DBUtils.closeConnection(con);
        }
    }

    // 开始时间、结束时间和任务名称均以参数方式传入
    private String getQuery(String tname, boolean isSapSyn) {
        // For two names and isSapSyn false this yields: select tname, type, logtime, msg,
        // detailmsg, trace from fr_schedulerecord where type in (7,8) and logtime >= ? and logtime
        // < ? and tname in (?,?) order by logtime desc; only placeholders come from tname, never
        // the raw names.
        StringBuffer sb = new StringBuffer();
        sb.append("select ").
                append("tname").append(", ").
                append("type").append(", ").
                append("logtime").append(", ").
                append("msg").append(", ").
                append("detailmsg").append(", ").
                append("trace").append(" ").
                append("from ").append("fr_schedulerecord").
                append(" where ").append(getTypeWhere(isSapSyn)).
                append(" and ").append("logtime").append(" >= ?").
                append(" and ").append("logtime").append(" < ? ").
                append(StringUtils.isBlank(tname) ? "" : " and tname in (" + tname + ") ").
                append(" order by ").append("logtime").append(" desc");

        return sb.toString();
    }

    private String getTypeWhere(boolean isSapSyn) {
        // Only fixed numeric codes are appended, so this fragment carries no request data.
        StringBuffer typeWhereSb = new StringBuffer("type");
        typeWhereSb.append(" in (");
        if (isSapSyn) {
            typeWhereSb.append(9).append(",").append(10);
        } else {
            typeWhereSb.append(7).append(",").append(8);
        }
        typeWhereSb.append(")");
        return typeWhereSb.toString();
    }
}
