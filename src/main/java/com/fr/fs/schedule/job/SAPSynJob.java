package com.fr.fs.schedule.job;

import com.fr.data.impl.sap.SAPTransfer;
import com.fr.data.impl.sap.SAPTransferManager;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.schedule.entry.SAPSynManager;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.third.org.quartz.Job;
import com.fr.third.org.quartz.JobDataMap;
import com.fr.third.org.quartz.JobExecutionContext;
import com.fr.third.org.quartz.JobExecutionException;
import com.fr.transfer.cal.PCSE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Quartz job of a SAP sync task: pushes the task's named SAP transfers into their export tables
 * (all or none), logs the run as SAP sync info or error, and on failure tries the task again
 * after its repeat time.
 */
public class SAPSynJob implements Job {

    /**
     * One minute in milliseconds; the task's repeat time is in minutes.
     */
    private static final int MINUTE = 60 * 1000;

    private static FRLogger log = FRLogger.getLogger();

    public void execute(JobExecutionContext context) throws JobExecutionException {
        JobDataMap dataMap = context.getMergedJobDataMap();
        // A restart carries the task itself in the job data; a first fire carries only its id, so
        // the task is loaded.
        SAPSynTask task = (SAPSynTask) dataMap.get("__restarttask__");
        if (task == null) {
            task = (SAPSynTask) ScheduleContext.createDAOSession().load(SAPSynTask.class, dataMap.getLong("__task__"));
        }
        // When neither source gives a task, the run does nothing.
        if (task == null) {
            return;
        }
        try {
            String[] names = task.getTransferNames();
            List transfers = new ArrayList();
            // A null name list means no transfers. One unknown name fails the whole run before
            // anything is pushed.
            for (int i = 0; names != null && i < names.length; i++) {
                SAPTransfer transfer = SAPTransferManager.getInstance().getSAPTransfer(names[i]);
                if (transfer == null) {
                    throw new IllegalArgumentException("No SAP transfer " + names[i]);
                }
                transfers.add(transfer);
            }
            PCSE.executeTransfer((SAPTransfer[]) transfers.toArray(new SAPTransfer[transfers.size()]), new HashMap());
            String msg = ScheduleLogUtils.combineByColon("SAP_Syn", Inter.getLocText("Successfully"));
            // A positive count means this run is a restart; the log notes how many.
            if (task.getCounts() > 0) {
                msg += ScheduleLogUtils.combineByBrackets("RESTART", Integer.valueOf(task.getCounts()));
            }
            log.sapSynInfo(task.getName(), msg);
            // A success resets the restart count.
            task.setCounts(0);
        } catch (Exception e) {
            log.sapSynError(task.getName(), ScheduleLogUtils.combineByColon("SAP_Syn", Inter.getLocText("Failed")), e);
            // The repeat time is minutes as text, e.g. "5" tries again after 300000 ms.
            SAPSynManager.reStartTask(task, Long.parseLong(task.getRepeatTime()) * MINUTE);
        }
    }
}
