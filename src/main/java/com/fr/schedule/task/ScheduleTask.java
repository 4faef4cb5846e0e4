package com.fr.schedule.task;

import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.sql.Types;

/**
 * A scheduled report: the reportlet to run, how (showType 0 write, 1 view, 2 analysis), its
 * output and the condition under which it runs (executeType 1 formula, 2 class). Its Quartz job is
 * named by the task name in the group of the reportlet path.
 */
public class ScheduleTask extends ItriggerTask {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "fr_schedule_task";

    /**
     * Columns are given in the order listed here. The shared mappers come from ItriggerTask.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class, new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    ID, NAME, DES,
                    new CommonFieldColumnMapper("reportletPath", Types.VARCHAR, "reportletPath", new ColumnSize(255), true),
                    REPEATTIME, REPEATTIMES, COUNTS,
                    new CommonFieldColumnMapper("showType", Types.INTEGER, "showType", new ColumnSize(5), true),
                    ITRIGGER, TASKPARAMETERS,
                    new CompatiableIDFCMapper(ScheduledOutput.class, "scheduledOutput", Types.INTEGER, "scheduledOupputId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("executeType", Types.INTEGER, "executeType", new ColumnSize(5), true),
                    new CommonFieldColumnMapper("executeFormula", Types.VARCHAR, "executeFormula", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("executeClass", Types.VARCHAR, "executeClass", new ColumnSize(255), true)
            }, 0);

    private String reportletPath;
    /**
     * View by default. executeType 0 is neither the formula kind nor the class kind.
     */
    private int showType = 1;
    private ScheduledOutput scheduledOutput;
    private int executeType = 0;
    private String executeFormula;
    private String executeClass;

    public ScheduleTask() {
    }

    public ScheduleTask(TaskConfig conf) {
        super(conf);
        this.reportletPath = conf.getReportletPath();
        this.showType = conf.getShowType();
        this.scheduledOutput = conf.getScheduledOutput();
        this.executeType = conf.getExecuteType();
        this.executeFormula = conf.getExecuteFormula();
        this.executeClass = conf.getExecuteClass();
    }

    public String getReportletPath() {
        return reportletPath;
    }

    public void setReportletPath(String reportletPath) {
        this.reportletPath = reportletPath;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
    }

    public int getExecuteType() {
        return executeType;
    }

    public void setExecuteType(int executeType) {
        this.executeType = executeType;
    }

    public String getExecuteFormula() {
        return executeFormula;
    }

    public void setExecuteFormula(String executeFormula) {
        this.executeFormula = executeFormula;
    }

    public String getExecuteClass() {
        return executeClass;
    }

    public void setExecuteClass(String executeClass) {
        this.executeClass = executeClass;
    }

    /**
     * The task's parameters; empty when it has none.
     */
    public Parameter[] getParametersToArray() {
        // Never null, so callers can loop without a check.
        if (getTaskParameters() == null) {
            return new Parameter[0];
        }
        Parameter[] params = getTaskParameters().toArray();
        return params == null ? new Parameter[0] : params;
    }

    /**
     * A copy for one run (a retry): it has its own output, so changes made while running stay
     * in the copy.
     */
    public ScheduleTask clone4Exe() throws CloneNotSupportedException {
        // clone() copies the parameters but not the output, so it is cloned here too. The trigger
        // is not copied.
        ScheduleTask cloned = (ScheduleTask) clone();
        if (scheduledOutput != null) {
            cloned.scheduledOutput = (ScheduledOutput) scheduledOutput.clone();
        }
        return cloned;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        // The shared keys and the trigger state go in first, then this task's own.
        super.createJSONConfig(jo);
        jo.put("reportletPath", reportletPath);
        jo.put("showType", showType);
        jo.put("executeType", executeType);
        jo.put("executeFormula", executeFormula);
        jo.put("executeClass", executeClass);
        if (scheduledOutput != null) {
            jo.put("scheduledOutput", scheduledOutput.createJSONConfig());
        }
        return jo;
    }

    /**
     * The state of the first trigger of the task's job (name, reportlet path); none when it has
     * no trigger.
     */
    protected void setTriggerState(JSONObject jo) throws JSONException {
        // With no scheduler there is no "state" key.
        Scheduler scheduler = ScheduleContext.getScheduler();
        if (scheduler == null) {
            return;
        }
        try {
            // The lookup uses the task name as job name and reportletPath as group, so renaming
            // either gives no triggers here. Only the first trigger's state is reported.
            Trigger[] triggers = scheduler.getTriggersOfJob(getName(), reportletPath);
            if (triggers.length > 0) {
                jo.put("state", scheduler.getTriggerState(triggers[0].getName(), triggers[0].getGroup()));
            }
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }

    public boolean equals4Properties(Object obj) {
        if (!(obj instanceof ScheduleTask) || !super.equals4Properties(obj)) {
            return false;
        }
        ScheduleTask other = (ScheduleTask) obj;
        // The output is compared by ScheduledOutput.equals, so changes only to its description,
        // flags or actions are not seen.
        return ComparatorUtils.equals(reportletPath, other.reportletPath) && showType == other.showType
                && executeType == other.executeType && ComparatorUtils.equals(executeFormula, other.executeFormula)
                && ComparatorUtils.equals(executeClass, other.executeClass)
                && ComparatorUtils.equals(scheduledOutput, other.scheduledOutput);
    }
}
