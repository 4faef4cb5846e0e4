package com.fr.process.pdl.processdefine;

import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;

/**
 * Quartz job of a process's trigger: starts an instance of the process named by "ProcessName"
 * in the job data, as the system: the super manager's id, so that the process's parameters are set.
 */
public class ProcessJob implements Job {

    public static final String PROCESS_NAME = "ProcessName";

    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Read from the merged map, so a value set on the trigger overrides one on the job.
        String name = context.getMergedJobDataMap().getString(PROCESS_NAME);
        try {
            ProcessOB process = ProcessDefineCache.getInstance().getProcess(name);
            // A process removed after its trigger was scheduled is logged and skipped without
            // failing the job.
            if (process == null) {
                FRContext.getLogger().error("[Process] No process " + name + " to start");
                return;
            }
            ProcessExecutor executor = process.startInstance(UserControl.getInstance().getSuperManagerID());
            FRContext.getLogger().info("[Process] " + name + " started by its trigger, instance " + executor.getId());
        } catch (Exception e) {
            // Any failure of the start reaches Quartz as a JobExecutionException.
            throw new JobExecutionException(e);
        }
    }
}
