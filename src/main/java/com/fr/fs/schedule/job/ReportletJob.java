/*
 * Base Quartz job for scheduled report tasks. execute runs initData to load the task and its
 * fields, then the optional execute-class condition, then the subclass's executeReport. A static
 * set of fire-time and task-id keys drops a repeated fire of the same task at the same scheduled
 * time. The task's execute type selects a condition. Type 1 appends an executeFormula parameter
 * that subclasses evaluate per result workbook through checkExecuteFormula. Type 2 runs an
 * ExecuteCondition class before any report work. Skipped or failed runs call restartTask, which
 * reschedules through EntryManager after the task's repeat time in minutes.
 */
package com.fr.fs.schedule.job;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.TableDataSource;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ExecuteCondition;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.script.Calculator;
import com.fr.stable.FormulaProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.web.core.Reportlet;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ReportletJob
        implements Job {
    protected static final int MINUTES = 60;
    protected static final int MILLISECOND = 1000;
    /**
     * Shared by all jobs and never cleared, so it grows by one key per fire; checkIsDuplicated
     * reads and adds under its lock.
     */
    protected static Set fireTimeAndTaskID = new HashSet();
    /**
     * Matches the literal parameter name written in getExecuteParameter and read in
     * checkExecuteFormula.
     */
    protected static final String FORMULA_PARAMETER_NAME = "executeFormula";
    /**
     * Taken from the job data when a restart copy is present; otherwise loaded by id in initData.
     */
    protected ScheduleTask scheduleTask;
    protected String reportPath;
    /**
     * The scheduled, not actual, fire time. It forms part of the duplicate key and becomes $date
     * in execute formulas.
     */
    protected Date scheduledFireTime;
    protected JobDataMap jobDataMap;
    protected long taskID;
    protected Reportlet reportlet;
    /**
     * Filled by subclasses with one parameter map per report run.
     */
    protected List<Map> record_list;
    protected List<Parameter> arrayParaList;
    protected FRLogger log = FRLogger.getLogger();

    /**
     * Each check returns false to end the fire quietly; only tasks passing both reach
     * executeReport.
     */
    public void execute(JobExecutionContext job) throws JobExecutionException {
        if (!initData(job)) {
            return;
        }

        if (!checkExecuteClass()) {
            return;
        }
        executeReport();
    }

    protected abstract void executeReport();

    /**
     * Returns false to skip the fire. A RuntimeException is logged and rethrown to the scheduler,
     * while any other exception is logged and turns into a skip.
     */
    private boolean initData(JobExecutionContext job)
            throws JobExecutionException {
        try {
            this.scheduledFireTime = job.getScheduledFireTime();
            this.jobDataMap = job.getMergedJobDataMap();
            this.taskID = this.jobDataMap.getLong("__task__");
            // The duplicate check runs before the task is loaded, so a repeated fire never reaches
            // the DAO.
            if (checkIsDuplicated()) {
                return false;
            }
            // A task object stored under "__restarttask__" is used as is instead of a fresh load
            // by id.
            if (this.jobDataMap.get("__restarttask__") != null)
                this.scheduleTask = ((ScheduleTask) this.jobDataMap.get("__restarttask__"));
            else {
                this.scheduleTask = ((ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, Long.valueOf(this.taskID)));
            }

            if (this.scheduleTask == null) {
                return false;
            }

            // Tasks with no scheduled output are only run when their show type is 0.
            if ((this.scheduleTask.getScheduledOutput() == null) && (this.scheduleTask.getShowType() != 0)) {
                return false;
            }

            this.reportPath = this.scheduleTask.getReportletPath();

            if (this.reportPath == null) {
                logReportPathError();
                return false;
            }

            logTipInfo();
        } catch (RuntimeException re) {
            ScheduleLogUtils.error(re);
            throw re;
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            return false;
        }

        return true;
    }

    private boolean checkIsDuplicated() {
        // Synchronized because the shared HashSet is reached by concurrently running jobs. add
        // returns false for a key already present, so only the first fire with a given key
        // proceeds. For fire time 5000 ms and task 7 the key is "5000_7".
        synchronized (fireTimeAndTaskID) {
            return !fireTimeAndTaskID.add(this.scheduledFireTime.getTime() + "_" + this.taskID);
        }
    }

    /**
     * For execute type 1 the formula parameter is appended last: two task parameters give a
     * three-element array. A null task array gives a single-element array. Other types return the
     * task's array unchanged, which may be null.
     */
    protected Parameter[] getExecuteParameter() {
        Parameter[] taskParameter = this.scheduleTask.getParametersToArray();

        if (this.scheduleTask.getExecuteType() == 1) {
            Parameter formulas = new Parameter();
            formulas.setName("executeFormula");
            // The formula object is created through the XML factory and holds the task's formula
            // text as its content.
            FormulaProvider factory = (FormulaProvider)StableFactory.createXmlObject("Formula");
            factory.setContent(this.scheduleTask.getExecuteFormula());
            formulas.setValue(factory);
            int len = 0;
            if (taskParameter != null) {
                len = taskParameter.length;
            }
            Parameter[] temp = new Parameter[len + 1];
            if (len > 0) {
                System.arraycopy(taskParameter, 0, temp, 0, taskParameter.length);
            }
            temp[len] = formulas;
            return temp;
        }

        return taskParameter;
    }

    private boolean checkExecuteClass() {
        // Only execute type 2 has a class condition; every other type passes straight through.
        if (this.scheduleTask.getExecuteType() != 2) {
            return true;
        }
        return executeClass();
    }

    private boolean executeClass() {
        try {
            String executeClassName = this.scheduleTask.getExecuteClass();

            // A trailing ".class" is stripped, so "com.x.Cond.class" becomes "com.x.Cond".
            if (executeClassName.endsWith(".class")) {
                executeClassName = executeClassName.substring(0, executeClassName.length() - 6);
            }

            Class clazz = GeneralUtils.classForName(executeClassName);

            // newInstance needs an accessible no-argument constructor. A class that is not an
            // ExecuteCondition fails the cast, which lands in the catch below.
            ExecuteCondition executeCondition = (ExecuteCondition)clazz.newInstance();

            boolean executed = executeCondition.execute();

            // Both a false result and an exception schedule a restart before returning false.
            if (!executed) {
                this.log.scheduleInfo(this.scheduleTask.getName(), getExecuteFailLog(), Inter.getLocText("Skip_Execute"));
                restartTask();
            }
            return executed;
        }
        catch (Exception e) {
            this.log.scheduleError(this.scheduleTask.getName(), getExecuteFailLog(), e);

            restartTask();
        }
        return false;
    }

    protected boolean checkExecuteFormula(Map map, ResultWorkBook resultWorkBook) {
        // Only execute type 1 is checked here; every other type passes.
        if (this.scheduleTask.getExecuteType() != 1) {
            return true;
        }

        try {
            // evaluateFormula never returns null, so the unboxing below is always defined.
            // Exceptions it throws are logged and trigger a restart.
            Boolean executed = evaluateFormula((Formula)map.get("executeFormula"), resultWorkBook);
            if (!executed.booleanValue()) {
                this.log.scheduleInfo(this.scheduleTask.getName(), getExecuteFailLog(), Inter.getLocText("Skip_Execute"));
                restartTask();
            }
            return executed.booleanValue();
        } catch (Exception e) {
            this.log.scheduleError(this.scheduleTask.getName(), getExecuteFailLog(), e);

            restartTask();
        }
        return false;
    }

    protected void dealWithException(Exception e)
    {
        StringBuilder msg = new StringBuilder();
        // Show types 1 and 2 log the CPR failure text, and all others log the schedule-action
        // failure text.
        if ((this.scheduleTask.getShowType() == 1) || (this.scheduleTask.getShowType() == 2)) {
            msg.append(Inter.getLocText("CPR_FAILED"));
        }
        else {
            msg.append(ScheduleLogUtils.combineByColon("Reporting-Schedule-Action", Inter.getLocText("Failed")));
        }

        if (this.scheduleTask.getCounts() > 0) {
            msg.append(ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(this.scheduleTask.getCounts())));
        }

        this.log.scheduleError(this.scheduleTask.getName(), msg.toString(), e);

        // The restart is scheduled before the exception is written to the schedule log.
        restartTask();

        ScheduleLogUtils.error(e);
    }

    protected void logReportPathError() {
        this.log.error("[Schedule] ReportletJob : Report path is Null...");
    }

    protected String getExecuteFailLog() {
        StringBuilder buffer = new StringBuilder();

        // Show type 0 gets the schedule-action skip text, and any other show type gets the CPR
        // skip text.
        if (this.scheduleTask.getShowType() == 0)
            buffer.append(ScheduleLogUtils.combineByColon("Reporting-Schedule-Action", Inter.getLocText("Skip")));
        else {
            buffer.append(Inter.getLocText("CPR_SKIP"));
        }
        if (this.scheduleTask.getCounts() > 0) {
            buffer.append(ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(this.scheduleTask.getCounts())));
        }

        return buffer.toString();
    }

    protected void logTipInfo() {
        this.log.info("[Schedule] The Task '" + this.scheduleTask.getName() + "' of " + this.reportPath + " " + "starts!" + " " + "ReportPath" + " : " + this.reportPath);
    }

    protected void restartTask() {
        // Converts repeat-time minutes to milliseconds, so "5" gives 300000, then passes that
        // delay to EntryManager.
        int time = Integer.parseInt(this.scheduleTask.getRepeatTime()) * 60 * 1000;
        EntryManager.reStartTask(this.scheduleTask, time);
    }

    protected Boolean evaluateFormula(Formula formula, ResultWorkBook resultData)
            throws Exception
    {
        // $date is the scheduled fire time, not the current time. The first report is set as the
        // Report attribute and the whole workbook as the table data source, so the formula can
        // read cell values and data.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.scheduledFireTime.getTime());
        Calculator c = Calculator.createCalculator();
        c.set("$date", cal.getTime());
        c.setAttribute(Report.class, resultData.getReport(0));
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        c.setAttribute(TableDataSource.class, resultData);
        try {
            Object res = c.evalValue(formula);

            // A non-Boolean result or a UtilEvalError yields false. Any other exception propagates
            // to checkExecuteFormula.
            if ((res instanceof Boolean))
                return (Boolean)res;
        }
        catch (UtilEvalError e) {
            return Boolean.valueOf(false);
        }

        return Boolean.valueOf(false);
    }
}
