/*
 * Handles the "continue" command sent after a process form is submitted. It finds the cached
 * ProcessExecutor by the request's id and writes the submitted parameters into a per-system table
 * named "FR_T_" plus the upper-cased system name. It then lets the named FormTask continue and
 * replies "success". The write checks whether a row with that FR_SYSTEM_ID exists and then inserts
 * or updates. Defined parameters become plain columns, while parts of multi-field parameters are
 * folded into JSON-array columns, and "nextTask" records the report of the first transition's
 * target task. saveOrUpdate is synchronized on the action instance, so calls through one instance
 * serialize the key increment and the check-then-write sequence.
 */
package com.fr.process.web.services;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.processdefine.SystemOfProcesses;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.EndTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.db.PlatformDB;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程提交后的工作
 */
public class ProcessExecuteContinueAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Long.valueOf throws NumberFormatException when "id" is missing or not numeric, so such a
        // request fails before the login check.
        long id = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"));
        long currentUserID = ServiceUtils.getCurrentUserID(req);
        // A request without a logged-in user gets the platform's auth error response, and nothing
        // is saved or continued.
        if (currentUserID == ServiceUtils.noAuthenticatedUser) {
            FSPrivilegeVote.FS_AUTH_ERROR.action(req, res);
            return;
        }
        ProcessExecutor processExecutor = ProcessExecutorCache.getInstance().getProcessExecutorByID(id);
        //不存在就关闭了
        if (processExecutor == null) {
            // The "close" reply tells the client that no executor with this id is cached any more.
            ProcessServiceUtils.writeBack(res, "close");
            return;
        }

        // Saving happens before the task continues. If insert or update throws, the exception
        // propagates and the task is not continued.
        saveOrUpdate(processExecutor, req);
        // The executor's current task name is preferred; the request's "taskname" is only a
        // fallback when the executor has none.
        String taskName = processExecutor.getCurrentTaskName();
        if (taskName == null) {
            taskName = WebUtils.getHTTPRequestParameter(req, "taskname");
        }

        // A task of another type under this name throws ClassCastException. A missing task returns
        // without writing any response body.
        FormTask task = (FormTask) processExecutor.getTask(taskName);
        if (task == null) {
            return;
        }

        //根据PE执行提交任务
        task.continueTask(processExecutor, currentUserID, ProceedInfo.createProceedInfoWithID(req));
        ProcessServiceUtils.writeBack(res, "success");
    }

    private synchronized void saveOrUpdate(ProcessExecutor pe, HttpServletRequest request) throws Exception {
        SystemOfProcesses sop = pe.getProcessDefine().getSystem();
        // For example, a system named "leave" gives the table FR_T_LEAVE.
        String tableName = "FR_T_" + sop.getSystemName().toUpperCase();
        ProceedInfo pi = ProceedInfo.createProceedInfoWithID(request);

        Connection conn = getConnection();
        Object ID = null;
        // A request "id" string is used as the row key as-is. Otherwise the system's auto-increase
        // parameter supplies the key and is bumped by one, e.g. 7 becomes the key and the
        // parameter becomes 8.
        if (WebUtils.getHTTPRequestParameter(request, "id") != null) {
            ID = WebUtils.getHTTPRequestParameter(request, "id");
        } else {
            ID = sop.getAutoIncreasePara().getValue();
            sop.getAutoIncreasePara().setValue(new Integer(Integer.parseInt(ID.toString()) + 1));
        }
        boolean saving = false;
        try {
            // This task comes from the request's "taskname", not from the executor, and serves
            // only as the "from" task when resolving an end task's report name.
            AbstractTask task = (AbstractTask) pe.getTask(WebUtils.getHTTPRequestParameter(request, "taskname"));

            String nextTaskName = StringUtils.EMPTY;

            // Only the first transition is looked at. An empty name means store only, so
            // nextTaskName stays empty and no nextTask column is written.
            if (StringUtils.isEmpty(pi.getTransitionName(0))) {
                System.out.println("不跳转只入库");
            } else {
                System.out.println("跳转 : " + pi.getTransitionName(0));
                nextTaskName = getReportNameFromTran(pe, pi.getTransitionName(0), task);
            }

            // saving turns true only after the existence query. Failures up to this point are
            // logged and swallowed, while insert or update failures are logged, rolled back and
            // rethrown.
            boolean exists = executeQuery(ID, tableName, conn);
            saving = true;
            if (!exists) {
                this.executeInsert(pi, tableName, conn, nextTaskName, pe.getProcessDefine());
            } else {
                this.executeUpdate(ID, tableName, pi, conn, nextTaskName, pe.getProcessDefine());
            }

        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            conn.rollback();
            if (saving) {
                throw e;
            }
        } finally {
            // The connection is closed on every path, including the rethrow.
            DBUtils.closeConnection(conn);
        }
    }

    private static Connection getConnection() throws Exception {
        return PlatformDB.getDB().createConnection();
    }

    /**
     * 查询流程实例表
     *
     * @param ID        关键字
     * @param tableName 表名
     * @param conn      连接
     * @return 是否存在该ID的流程实例
     * @throws SQLException
     */
    private boolean executeQuery(Object ID, String tableName, Connection conn) throws SQLException {

        // Reports whether any row in the table has this FR_SYSTEM_ID, using a prepared select
        // built for the connection's dialect.
        Dialect dialect = DialectFactory.generateDialect(conn);
        Table table = new Table(tableName);
        Select select = new Select(table, dialect);
        Where where = new Where();
        try {
            where.addColumn("FR_SYSTEM_ID", new Integer(Integer.parseInt(ID.toString())));
        } catch (Exception e) {
            where.addColumn("FR_SYSTEM_ID", new Integer(-1));
        }

        // A non-numeric ID such as "abc" falls back to the key -1, so it only matches a row stored
        // with -1.
        select.setWhere(where);

        PreparedStatement stmt = select.createPreparedStatement(conn);
        ResultSet rs = stmt.executeQuery();
        // Only whether a first row exists matters; the row contents are never read.
        boolean exist = rs.next();
        DBUtils.closeResultSet(rs);
        DBUtils.closeStatement(stmt);
        return exist;
    }

    /**
     * 运行发现记录不存在, 因此运行插入操作
     */
    private void executeInsert(ProceedInfo pi, String tableName, Connection conn, String nextTaskName, ProcessOB processDefine) throws SQLException, JSONException {
        // Builds one INSERT from the submitted parameters. Names the process defines become typed
        // columns, and components of multi-field parameters are gathered into one JSON column per
        // multi-field.
        Dialect dialect = DialectFactory.generateDialect(conn);
        Table table = new Table(tableName);
        Insert insert = new Insert(table, dialect);

        Set<String> allMultiFieldParaName = processDefine.getAllMultiFieldParaName();
        Set<String> paraNames = processDefine.getParaNames();
        Set<String> existMultiFieldParaName = new HashSet<String>();

        int len = pi.getParaLength();
        for (int i = 0; i < len; i++) {
            Parameter p = pi.getPara(i);
            //参数如果存在, 加入添加列
            if (paraNames.contains(p.getName()) || ComparatorUtils.equals(p.getName(), "FR_SYSTEM_ID")) {
                // FR_SYSTEM_ID is inserted even though it is not a defined parameter, so the key
                // value comes from the submitted parameters, with its SQL type picked by
                // checkTypeForSql.
                insert.addColumn(p.getName(), this.checkTypeForSql(p.getValue()), p.getValue());
            } else {//参数本身不存在, 但是以其中某个参数为MultiField的分量就添加入MultiField
                // Every multi-field that lists this name receives the value, so one submitted name
                // can feed several multi-field parameters. A name matching none is dropped.
                Iterator<String> multiFieldNameIterator = allMultiFieldParaName.iterator();
                while (multiFieldNameIterator.hasNext()) {
                    String multiFieldName = multiFieldNameIterator.next();
                    MultiFieldParameter multiFieldPara = (MultiFieldParameter) processDefine.getParameterByName(multiFieldName);

                    //是MultiField中的一个分量
                    if (multiFieldPara.getAllFiledName().contains(p.getName())) {
                        multiFieldPara.setSingleParaValue(p.getName(), p.getValue());
                        existMultiFieldParaName.add(multiFieldPara.getName());
                    }
                }
            }
        }

        //将原始表中不包括的MultiField加入
        Iterator<String> existMultiFieldParaNameIterator = existMultiFieldParaName.iterator();
        // Each touched multi-field becomes one VARCHAR column holding a JSON array with a single
        // object of its current component values.
        while (existMultiFieldParaNameIterator.hasNext()) {
            String multiFieldName = existMultiFieldParaNameIterator.next();
            MultiFieldParameter multiFlieldPara = (MultiFieldParameter) processDefine.getParameterByName(multiFieldName);
            JSONArray array = new JSONArray();
            array.put(multiFlieldPara.getJSONObjectValue());
            insert.addColumn(multiFieldName, Types.VARCHAR, array.toString());
        }
        // nextTask is added only when non-blank, so a null or empty target report leaves the
        // column unset.
        if (StringUtils.isNotBlank(nextTaskName)) {
            insert.addColumn("nextTask", Types.VARCHAR, nextTaskName);
        }
        insert.execute(conn);
    }

    /**
     * 运行发现记录存在, 因此运行更新操作
     */
    private void executeUpdate(Object ID, String tableName, ProceedInfo pi, Connection conn, String nextTaskName, ProcessOB processDefine) throws SQLException, JSONException {
        // Builds one UPDATE like executeInsert but never changes the key, and appends each touched
        // multi-field's new values to the JSON history already stored in its column.
        Dialect dialect = DialectFactory.generateDialect(conn);
        Table table = new Table(tableName);
        Update update = new Update(table, dialect);

        Set<String> allMultiFieldParaName = processDefine.getAllMultiFieldParaName();
        Set<String> paraNames = processDefine.getParaNames();
        Set<String> existMultiFieldParaName = new HashSet<String>();

        int len = pi.getParaLength();
        for (int i = 0; i < len; i++) {
            Parameter p = pi.getPara(i);
            //参数是关键字, 不修改
            if (ComparatorUtils.equals(p.getName(), "FR_SYSTEM_ID")) {
                // The key column is skipped so the row's identity stays fixed.
                continue;
            }

            //参数本身存在, 则直接添加入修改列表
            if (paraNames.contains(p.getName())) {
                update.addColumn(p.getName(), this.checkTypeForSql(p.getValue()), p.getValue());
            } else {//参数本身不存在，但是存在其分量存在于MultiField中, 则把值设在MultiField里
                Iterator<String> multiFieldNameIterator = allMultiFieldParaName.iterator();
                while (multiFieldNameIterator.hasNext()) {
                    String multiFieldName = multiFieldNameIterator.next();
                    MultiFieldParameter multiFieldPara = (MultiFieldParameter) processDefine.getParameterByName(multiFieldName);

                    //是MultiField中的一个分量
                    if (multiFieldPara.getAllFiledName().contains(p.getName())) {
                        multiFieldPara.setSingleParaValue(p.getName(), p.getValue());
                        existMultiFieldParaName.add(multiFieldPara.getName());
                    }
                }
            }
        }

        //针对存在的MultiField进行记录更替
        Iterator<String> existMultiFieldParaNameIterator = existMultiFieldParaName.iterator();
        while (existMultiFieldParaNameIterator.hasNext()) {
            String multiFieldName = existMultiFieldParaNameIterator.next();
            MultiFieldParameter multiFieldPara = (MultiFieldParameter) processDefine.getParameterByName(multiFieldName);

            // Reads the stored value of this multi-field column for the row before it is
            // rewritten.
            Select select = new Select(table, dialect);
            select.addColumnName(multiFieldName);
            Where where = new Where();
            where.addColumn("FR_SYSTEM_ID", ID.toString());
            select.setWhere(where);

            PreparedStatement stmt = select.createPreparedStatement(conn);
            ResultSet rs = stmt.executeQuery();
            // With no matching row the multi-field column is left out of the update.
            if (rs.next()) {
                JSONArray array = new JSONArray();
                try {
                    // Newlines are replaced by "<br/>" before parsing. A null value or unparseable
                    // text leaves the empty array, so the history restarts from this entry.
                    String multiFieldStr = rs.getString(multiFieldName);
                    array = new JSONArray(multiFieldStr.replaceAll("\n", "<br/>"));
                } catch (Exception e) {
                }
                // Appends one entry per update, e.g. a stored [{"a":1}] with new value {"a":2}
                // becomes [{"a":1},{"a":2}].
                array.put(multiFieldPara.getJSONObjectValue());
                update.addColumn(multiFieldName, Types.VARCHAR, array.toString());
            }
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
        }

        if (StringUtils.isNotBlank(nextTaskName)) {
            update.addColumn("nextTask", Types.VARCHAR, nextTaskName);
        }

        //修改
        Where where = new Where();
        // Same fallback as executeQuery: a non-numeric ID targets FR_SYSTEM_ID -1.
        try {
            where.addColumn("FR_SYSTEM_ID", new Integer(Integer.parseInt(ID.toString())));
        } catch (Exception e) {
            where.addColumn("FR_SYSTEM_ID", new Integer(-1));
        }
        update.setWhere(where);
        update.execute(conn);

    }

    /**
     * Resolves the transition to its target task and returns that task's report name; any other
     * task type yields null.
     */
    private String getReportNameFromTran(ProcessExecutor pe, String taskTran, AbstractTask from) throws Exception {
        ProcessOB processDefine = pe.getProcessDefine();
        String toName = processDefine.getToTaskName(taskTran);
        Task to = processDefine.getTask(toName);
        if (to instanceof FormTask) {
            return ((FormTask) to).getReportName();
        } else if (to instanceof SubProTask) {
            return ((SubProTask) to).getReportName();
        } else if (to instanceof EndTask) {
            System.out.println("这是个结束节点");
            // A parent task count above zero marks this executor as a subprocess run, so the end
            // task's report is resolved through the parent SubProTask.
            if (pe.getParentTaskLength() > 0) {
                System.out.println("在子流程里");
                Iterator it = pe.getTaskIterator();
                while (it.hasNext()) {
                    // The iterator yields task ids as strings. Each id is looked up through the
                    // Task4Database DAO to get its name and then the executor's task.
                    Long taskLong = new Long((String) it.next());
                    AbstractTask task = null;
                    List taskList = Task4Database.getDaoAccess().findByKey("id", taskLong);
                    if (taskList.size() > 0) {
                        task = (AbstractTask) pe.getTask(((Task4Database) taskList.get(0)).getName());
                    }

                    // The parent node is the SubProTask whose subname equals this executor's
                    // process name; the first match wins.
                    if (task instanceof SubProTask && ComparatorUtils.equals(((SubProTask) task).getSubname(), pe.getProcessname())) {
                        System.out.println("找到子节点");
                        EndTask endTask = (EndTask) to;
                        return endTask.getReportName((SubProTask) task, from, pe);
                    }
                }
            }
            // Top-level processes and subprocesses with no matching parent node pass null as the
            // sub task.
            EndTask endTask = (EndTask) to;
            return endTask.getReportName(null, from, pe);
        } else {
            return null;
        }
    }

    /**
     * Maps a Java value to a java.sql.Types code. Subclasses of java.util.Date also map to DATE,
     * while null, Long, Float and all other types fall back to VARCHAR.
     */
    private int checkTypeForSql(Object value) {
        if (value instanceof Integer) {
            return Types.INTEGER;
        }
        if (value instanceof Double) {
            return Types.DOUBLE;
        }
        if (value instanceof Date) {
            return Types.DATE;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        return Types.VARCHAR;
    }

    /**
     * The command name under which this action is dispatched.
     */
    public String getCMD() {
        return "continue";
    }

}
