package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.task.Task;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;

import java.util.Iterator;

/**
 * Quartz job of a time-limit transition: when the limit is over, the running process (id
 * PROCESSEXECUTORID) moves along the transition named NAME.
 */
public class TransitionJob implements Job {

    public static final String NAME = "TransitionName";
    public static final String PROCESSEXECUTORID = "ProcessExecutorID";

    public void execute(JobExecutionContext context) throws JobExecutionException {
        String name = context.getMergedJobDataMap().getString(NAME);
        long executorId = context.getMergedJobDataMap().getLong(PROCESSEXECUTORID);
        ProcessExecutor executor = ProcessExecutorCache.getInstance().getProcessExecutorByID(executorId);
        // An instance the cache no longer holds is taken as finished; the job then ends without
        // failing.
        if (executor == null) {
            FRContext.getLogger().info("[Process] instance " + executorId + " is over, transition " + name + " not taken");
            return;
        }
        TransitionImpl transition = findTransition(executor, name);
        // A transition renamed or removed since the job was scheduled is logged and skipped.
        if (transition == null) {
            FRContext.getLogger().error("[Process] no transition " + name + " in " + executor.getProcessname());
            return;
        }
        executor.executeTransition(transition);
    }

    /**
     * The transition of that name among the out transitions of the process's tasks.
     */
    static TransitionImpl findTransition(ProcessExecutor executor, String name) {
        // Tasks and their transitions are searched in iterator order, and the first name that
        // matches is taken. Transition names need to be unique within a process for the right one
        // to move.
        for (Iterator tasks = executor.getProcessDefine().getTaskIterator(); tasks.hasNext(); ) {
            Task task = (Task) tasks.next();
            for (Iterator it = task.getOutTransitions().iterator(); it.hasNext(); ) {
                TransitionImpl t = (TransitionImpl) it.next();
                if (ComparatorUtils.equals(t.getName(), name)) {
                    return t;
                }
            }
        }
        return null;
    }
}
