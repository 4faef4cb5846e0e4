/*
 * Runs a schedule task's output file actions (the code's own comment names attachment, mail and
 * FTP) on exported files, and reschedules them after mail or FTP failures. Report jobs call
 * doFileAction directly. A restart job built by scheduleFileRestartTask calls it again through
 * execute, with the task and file list passed in the job data map under "__restarttask__" and
 * "__attachlist__". Each action's outcome goes to recordSuccess or recordError. recordSuccess
 * resets the task's restart count. recordError increments a count and schedules a one-shot restart
 * until that count exceeds the task's repeat limit.
 */
package com.fr.fs.schedule.job;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.schedule.output.EmailException;
import com.fr.schedule.output.FTPException;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DoFileActionJob
        implements Job {

    private static FRLogger log = FRLogger.getLogger();

    /**
     * Entry point for restart jobs; the two data-map keys read here are exactly those written in
     * scheduleFileRestartTask.
     */
    public void execute(JobExecutionContext job) throws JobExecutionException {

        JobDataMap dataMap = job.getMergedJobDataMap();
        ScheduleTask scheduleTask = (ScheduleTask)dataMap.get("__restarttask__");
        List attachFileList = (List)dataMap.get("__attachlist__");

        doFileAction(scheduleTask, attachFileList);
    }

    /**
     * 进行文件处理动作(附件，邮件，ftp)
     */
    public static void doFileAction(ScheduleTask scheduleTask, List attachFileList) {

        ScheduledOutput output = scheduleTask.getScheduledOutput();
        // An empty action list is resynchronised from the output's configuration before the loop
        // reads it.
        if (0 == output.getOutputFileActionList().size()){
            output.synFileActionList();
        }

        // A null list is treated as empty, so the loop simply does nothing.
        ArrayList list = output.getOutputFileActionList() == null ? new ArrayList() : output.getOutputFileActionList();
        int len = list.size();
        for (int i = 0; i < len; i++) {
            OutputFileAction action = (OutputFileAction)list.get(i);
            if (action == null) {
                continue;
            }

            // The file list is converted again for every action, because each action selects its
            // own subset through getFilesToDealWith.
            File[] filedefeated = (File[])attachFileList.toArray(new File[attachFileList.size()]);
            File[] fileToDeal = action.getFilesToDealWith(filedefeated);
            // Failures are caught per action, so one failing action does not stop the later ones.
            // Each success resets the task's count through recordSuccess.
            try {
                action.doFileAction(fileToDeal);

                // A null config name means no user suffix is added to the log message.
                recordSuccess(scheduleTask, null);

            } catch (Exception e) {
                recordError(scheduleTask, e, attachFileList, null);
            }
        }
    }

    /**
     * 获取任务的参数
     */
    private static Parameter[] getTaskTplParameters(ScheduleTask scheduleTask) {
        // Uses the task's own parameters. When there are none, it reads the template at the task's
        // reportlet path and returns the parameters declared there.
        Parameter[] taskParas = scheduleTask.getParametersToArray();

        if (ArrayUtils.isEmpty(taskParas)) {
            String tplPath = scheduleTask.getReportletPath();
            TemplateWorkBook book = null;
            try {
                book = TemplateWorkBookIO.readTemplateWorkBook(FRContext.getCurrentEnv(), tplPath);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            taskParas = book.getParameters();
        }
        return taskParas;
    }

    public static void recordError(ScheduleTask scheduleTask, Exception e, List attachFileList, String configName) {
        // The message is built from localized "attach file send" and "failed" texts, then gets
        // bracketed restart-count and user suffixes when present.
        String msg = Inter.getLocText(new String[] { "Attach_File", "Send" }) + ":" + Inter.getLocText("Failed");
        if (scheduleTask.getCounts() > 0) {
            msg = msg + ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(scheduleTask.getCounts()));
        }
        if (StringUtils.isNotBlank(configName)) {
            msg = msg + ScheduleLogUtils.combineByBrackets("User", configName);
        }

        // Only EmailException and FTPException are handled. Any other exception falls through both
        // branches, so it is neither logged nor retried.
        if ((e instanceof EmailException)) {
            log.scheduleError(scheduleTask.getName(), msg, e, Inter.getLocText(new String[] { "Mail", "HJS-Send_Failed" }));

            ScheduleTask cloneST = null;
            try {
                // The mail branch works on a clone from clone4Exe. The incremented count therefore
                // lives on the copy passed to the restart job, and the caller's task keeps its
                // count.
                cloneST = scheduleTask.clone4Exe();
            } catch (CloneNotSupportedException e1) {
                log.error(e1.getMessage());
            }
            cloneST.setCounts(cloneST.getCounts() + 1);
            // The limit is parsed from a string, and "0" disables retries. With "3", counts 1, 2
            // and 3 each schedule a restart, and the fourth failure (count 4) stops.
            if ((cloneST.getCounts() > Integer.parseInt(cloneST.getRepeatTimes())) || (Integer.parseInt(cloneST.getRepeatTimes()) == 0)) {
                return;
            }

            scheduleFileRestartTask(cloneST, attachFileList);
        } else if ((e instanceof FTPException)) {
            log.scheduleError(scheduleTask.getName(), msg, e, new StringBuilder().append("FTP").append(Inter.getLocText(new String[] { "Upload", "Failed" })).toString());
            // The FTP branch increments the caller's task directly and schedules that same object
            // for the restart.
            scheduleTask.setCounts(scheduleTask.getCounts() + 1);
            if ((scheduleTask.getCounts() > Integer.parseInt(scheduleTask.getRepeatTimes())) || (Integer.parseInt(scheduleTask.getRepeatTimes()) == 0)) {
                return;
            }

            scheduleFileRestartTask(scheduleTask, attachFileList);
        }
    }

    /**
     * Builds the same kind of message as recordError, with the localized success text.
     */
    public static void recordSuccess(ScheduleTask scheduleTask, String configName) {
        String msg = new StringBuilder().append(Inter.getLocText(new String[] { "Attach_File", "Send" })).append(":").append(Inter.getLocText("Successfully")).toString();
        if (scheduleTask.getCounts() > 0) {
            msg = msg + ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(scheduleTask.getCounts()));
        }
        if (StringUtils.isNotBlank(configName)) {
            msg = msg + ScheduleLogUtils.combineByBrackets("User", configName);
        }

        log.scheduleInfo(scheduleTask.getName(), msg);
        // Clearing the count makes the next failure start the retry sequence again at 1.
        scheduleTask.setCounts(0);
    }

    public static void scheduleFileRestartTask(ScheduleTask schedulTask, List attachFileList) {
        // The repeat time is read as minutes and converted to milliseconds: "5" gives 300000.
        int time = Integer.parseInt(schedulTask.getRepeatTime()) * 60 * 1000;
        OnceITrigger restartTrigger = new OnceITrigger();
        restartTrigger.setStartType(2L);
        // The one-shot trigger reuses the id of the task's own trigger.
        restartTrigger.setId(schedulTask.getITrigger().getId());
        // The first and only fire is the current time plus that delay.
        restartTrigger.setStartTime(new Date(new Date().getTime() + time));

        // A random suffix keeps repeated restarts of the same task from sharing a job name in the
        // "FileActionRestart" group.
        JobDetail job = new JobDetail(schedulTask.getName() + Math.random() * 10000.0D, "FileActionRestart", DoFileActionJob.class);
        // The task and file list objects travel in the job data map and are read back under the
        // same keys in execute.
        job.getJobDataMap().put("__restarttask__", schedulTask);
        job.getJobDataMap().put("__attachlist__", attachFileList);

        Trigger trigger = restartTrigger.createTrigger();
        // The trigger gets a random suffix as well, and is bound to the job by the job's name and
        // group.
        trigger.setName(trigger.getName() + "_FileRestart_" + Math.random());
        trigger.setJobName(job.getName());
        trigger.setJobGroup(job.getGroup());

        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            // A scheduling failure is only logged; no further retry is attempted.
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            ScheduleLogUtils.error(e);
        }
    }
}
