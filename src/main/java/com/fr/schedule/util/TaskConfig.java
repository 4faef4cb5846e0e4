package com.fr.schedule.util;

import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.web.platform.TransmitParameters;

/**
 * The settings a new task is built from.
 */
public class TaskConfig {

    /**
     * Plain holder. Setters store what they are given unchecked, and unset references stay null.
     */
    private String name;
    private String description;
    private ITrigger iTrigger;
    private TransmitParameters taskParameters;
    /**
     * repeatTime and repeatTimes are separate values that differ only by the trailing s. Both are
     * kept as text and not parsed here.
     */
    private String repeatTime;
    private String repeatTimes;
    private ScheduledOutput scheduledOutput;
    private String reportletPath;
    /**
     * showType and executeType read 0 until set. No range is checked here.
     */
    private int showType;
    private int executeType;
    private String executeFormula;
    /**
     * A trailing ".class" is allowed here; se_executeclass drops it before loading, as the job
     * does.
     */
    private String executeClass;
    private String transfer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The accessor pair is getiTrigger/setiTrigger, so bean tools see the property as "iTrigger".
     */
    public ITrigger getiTrigger() {
        return iTrigger;
    }

    public void setiTrigger(ITrigger iTrigger) {
        this.iTrigger = iTrigger;
    }

    public TransmitParameters getTaskParameters() {
        return taskParameters;
    }

    public void setTaskParameters(TransmitParameters taskParameters) {
        this.taskParameters = taskParameters;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(String repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public ScheduledOutput getScheduledOutput() {
        return scheduledOutput;
    }

    public void setScheduledOutput(ScheduledOutput scheduledOutput) {
        this.scheduledOutput = scheduledOutput;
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

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }
}
