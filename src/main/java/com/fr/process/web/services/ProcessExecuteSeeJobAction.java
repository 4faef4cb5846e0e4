/*
 * Web command "seejob" opens the page for a process instance's current task. actionCMD rejects
 * unauthenticated users and stores the executor id in the session. It finds the process definition
 * through the cached executor, the DAO (executing and caching the loaded executor), or the
 * processid parameter. dealWithWeblet reads the instance's row from the system's FR_T_ table and
 * turns its columns into parameters. It then uses NEXTTASK to build a report weblet for a .cpt
 * path, or a ProcessFormlet, which WebletPageWriter renders.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.stable.ActorFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.core.A.WebletPageWriter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ProcessExecuteSeeJobAction extends ActionNoSessionCMD {

    /**
     * 协同办公平台查看工作
     */
    public String getCMD() {
        return "seejob";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        // Unauthenticated requests get the platform's auth error response and stop here.
        if (ServiceUtils.getCurrentUserID(req) == ServiceUtils.noAuthenticatedUser) {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
            return;
        }

        // A missing or non-numeric processexecutorid throws here, before anything is stored in the
        // session.
        long peID = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processexecutorid"));

        // getSession(false) does not create a session, so FR_SYSTEM_ID is stored only when one
        // already exists.
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.setAttribute("FR_SYSTEM_ID", new Long(peID));
        }

        //根据pe获取processdefine, 包装成weblet传参
        ProcessExecutor pe = ProcessExecutorCache.getInstance().getProcessExecutorByID(peID);
        ProcessOB processDefine = null;
        if (pe != null) {
            processDefine = pe.getProcessDefine();
        } else if (pe == null) {
            // Cache miss: load the executor from the DAO and, if found, take its definition before
            // running it.
            pe = (ProcessExecutor) ProcessExecutor.getDaoAccess().findByID(peID);
            if (pe != null) {
                processDefine = pe.getProcessDefine();
                try {
                    pe.execute();
                } catch (Exception ex) {
                    FRContext.getLogger().log(Level.WARNING, pe.getProcessname() + " initialized failed. ID : " + pe.getId());
                } finally {
                    // Caching happens in finally, so the executor is added even when execute
                    // fails.
                    ProcessExecutorCache.getInstance().addProcessExecutor(pe);
                }
            } else {
                // No executor exists under this id, so the definition comes from processid, with 1
                // used when that parameter is missing or not a number.
                long id;
                try {
                    id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "processid"));
                } catch (Exception e) {
                    id = 1;
                }
                processDefine = ProcessDefineCache.getInstance().getProcessByID(id);
            }
        }
        // If processDefine is still null, executeQuery fails inside dealWithWeblet's try; the
        // error is logged and no page is written.
        dealWithWeblet(req, res, processDefine, peID);
    }

    private void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, ProcessOB processDefine, long peID) throws Exception {
        //获取流程实例表中最新的数据
        Connection conn = getConnection();
        // Parameters start with the executor id under two keys plus the current user id; row
        // columns added below overwrite these on a name clash.
        Map parameters = new HashMap();
        parameters.put("processExecutorID", new Long(peID));
        parameters.put("FR_SYSTEM_ID", new Long(peID));
        parameters.put("currentUser", new Long(ServiceUtils.getCurrentUserID(req)));
        try {
            ResultSet rs = executeQuery(processDefine, peID, conn);
            ResultSetMetaData rsmd = rs.getMetaData();
            // Only the first matching row is used, each column keyed by the name the driver
            // reports.
            if (rs.next()) {
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    parameters.put(rsmd.getColumnName(i), rs.getObject(i));
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
            // Rolls back on any failure; the connection is closed in finally either way.
            conn.rollback();
        } finally {
            DBUtils.closeConnection(conn);
        }
        // Lookups use upper-case keys such as BUGSTATUS and NEXTTASK, so they match only when the
        // driver reports column names in upper case.
        req.setAttribute("taskName", parameters.get("BUGSTATUS"));
        Object nextTask = parameters.get("nextTask".toUpperCase());
        // With no row or a failed query NEXTTASK is absent, so the request ends without writing a
        // page.
        if (nextTask == null) {
            FRContext.getLogger().log(Level.WARNING, "No process instance data found. ID : " + peID);
            return;
        }
        nextTask = nextTask.toString();
        Weblet weblet = null;
        // A value ending in cpt is opened as a report template in write mode; any other value goes
        // to the ProcessFormlet factory.
        if (nextTask.toString().endsWith("cpt")) {

            String cpt = nextTask.toString();
            String title = cpt;
            // The title is the last path segment: with separator / the value flows/a.cpt gives
            // a.cpt. Pattern.quote stops a backslash separator being read as a regex escape.
            if (title.indexOf(File.separator) > -1) {
                String[] array = nextTask.toString().split(Pattern.quote(File.separator));
                title = array[array.length - 1];

            }
            weblet = new FSReportlet(cpt, title, parameters, ActorFactory.getActor("write"));
        } else {
            weblet = StableFactory.createWeblet("ProcessFormlet", (String)nextTask, parameters);
        }
        WebletPageWriter.write(req, res, weblet, false);
    }

    private ResultSet executeQuery(ProcessOB processDefine, long peID, Connection conn) throws Exception {
        Dialect dialect = DialectFactory.generateDialect(conn);
        // The table is FR_T_ plus the upper-cased system name, so a system named hr reads FR_T_HR.
        String tableName = "FR_T_" + processDefine.getSystem().getSystemName().toUpperCase();
        Table table = new Table(tableName);
        Select select = new Select(table, dialect);
        Where where = new Where();
        where.addColumn("FR_SYSTEM_ID", new Long(peID));
        // Filters rows to those whose FR_SYSTEM_ID equals the executor id; the caller reads the
        // ResultSet before closing the connection.
        select.setWhere(where);
        PreparedStatement stmt = select.createPreparedStatement(conn);
        return stmt.executeQuery();
    }

    /**
     * Each call opens a new platform database connection, which dealWithWeblet closes in its
     * finally block.
     */
    private Connection getConnection() throws Exception {
        return PlatformDB.getDB().createConnection();
    }
}
