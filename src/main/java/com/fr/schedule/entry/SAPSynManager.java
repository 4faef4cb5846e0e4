/*
 * Manages SAP sync tasks as stored SAPSynTask records and Quartz jobs of class SAPSynJob, all in
 * the fixed "SAPSyn" group. It mirrors EntryManager: JSON config is parsed into a new or loaded
 * task, saved, then passed to scheduleTask, which schedules or reschedules the job. Because the
 * group is constant, the job key depends only on the task name. Restarts, deletion and pause or
 * resume toggling use the same scheduler calls, with an extra waiting state for triggers that have
 * not started yet.
 */
package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.SAPSynJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.task.SAPSynTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class SAPSynManager
{
	/**
	 * Job group for every SAP sync job; scheduling, deleting and state lookup must all use it to
	 * find the same job.
	 */
	public static final String SAPSYN_GROUP_NAME = "SAPSyn";
	
	private static FRLogger log = FRLogger.getLogger();
	/**
	 * 获取所有的Task
	 */
	public static JSONArray getAllTasks()
	{
		JSONArray ja = new JSONArray();
		// Tasks whose JSON config fails are logged and skipped.
		List list = ScheduleContext.createDAOSession().list(SAPSynTask.class);
		SAPSynTask task;
		for (int i = 0; i < list.size(); i++)
		{
			task = (SAPSynTask) list.get(i);
			try
			{
				ja.put(task.createJSONConfig());
			} catch (JSONException e)
			{
				ScheduleLogUtils.error(e);
			}
		}
		return ja;
	}
	
	/**
	 * 输入Task的configjs，如果没id，就新增，有id就update
	 * 
	 * @param jo
	 */
	public static void addOrUpdateTask(JSONObject jo)
	{
		SAPSynTask task = null;
		
		try
		{
			String name = jo.getString("name");
			// The description is always reset to empty, on update as well as on insert.
			String desc = "";
			String repeatTime = jo.getString("repeatTime");
			String repeatTimes = jo.getString("repeatTimes");
			
			ITrigger it = EntryManager.parseITrigger(jo
					.getJSONObject("iTrigger"));
			TransmitParameters tp = TransmitParameters.parseJSON(jo
					.getJSONArray("transmitParameters"));
			
			// The transfers array is stored as its JSON text on the task.
			JSONArray transfers = jo.getJSONArray("transfers");
			
			// Stays null for new tasks, so scheduleTask schedules a fresh job instead of
			// rescheduling.
			ITrigger oldIt = null;
			// 更新任务
			if (jo.has("id"))
			{
				task = (SAPSynTask) ScheduleContext.createDAOSession().load(
						SAPSynTask.class, jo.getLong("id"));
				oldIt = task.getITrigger();
				if (!name.equals(task.getName()))
				{
					// A renamed task's job is removed so it can be scheduled under the new name.
					try
					{
						ScheduleContext.getScheduler().deleteJob(task.getName(),
								SAPSYN_GROUP_NAME);
					} catch (SchedulerException e)
					{
						ScheduleLogUtils.error(e);
					}
				}
				task.setName(name);
				task.setDescription(desc);
				task.setITrigger(it);
				// Editing resets the restart counter used by reStartTask.
				task.setCounts(0);
				task.setTaskParameters(tp);
				task.setRepeatTime(repeatTime);
				task.setRepeatTimes(repeatTimes);
				task.setTransfers(transfers.toString());
				
			} else
			{
				// 新建任务
				TaskConfig tc = new TaskConfig();
				tc.setName(name);
				tc.setDescription(desc);
				tc.setiTrigger(it);
				tc.setTaskParameters(tp);
				tc.setRepeatTime(repeatTime);
				tc.setRepeatTimes(repeatTimes);
				tc.setTransfer(transfers.toString());
				task = new SAPSynTask(tc);
			}
			// 更新到数据库
			ScheduleContext.createDAOSession().saveOrUpdate(task);
			// Runs only after the save; a JSONException from any read above skips both the save
			// and the scheduling.
			scheduleTask(task, false, oldIt);
			
		} catch (JSONException e)
		{
			ScheduleLogUtils.error(e);
		}
	}
	
	/**
	 * 记录任务,或更新任务
	 */
	public static void scheduleTask(SAPSynTask task, boolean isForStart,
			ITrigger it)
	{
		JobDetail jobDetail = new JobDetail(task.getName(),
				SAPSYN_GROUP_NAME, SAPSynJob.class);
		// 加到Job里的jobmap
		
		if (isForStart)
		{
			// The random number keeps restart jobs apart from the task's regular job, whose name
			// is just the task name.
			jobDetail.setName(jobDetail.getName() + Math.random() * 10000);
		}
		
		jobDetail.setDescription(task.getDescription());
		// Only the task id goes into the job data; restarts also get the task object itself.
		jobDetail.getJobDataMap().put("__task__",
				task.getId());
		
		if (isForStart)
		{
			jobDetail.getJobDataMap().put(
					"__restarttask__", task);
		}
		Trigger trigger = ((ITrigger) task.getITrigger()).createTrigger();// 关联trigger和Jobdetail
		
		if (isForStart)
		{
			trigger.setName(trigger.getName() + "_Restart_" + Math.random());
		}
		
		trigger.setJobName(jobDetail.getName());
		trigger.setJobGroup(jobDetail.getGroup());
		
		Scheduler sched = ScheduleContext.getScheduler();
		
		try
		{
			Trigger[] trs = sched.getTriggersOfJob(jobDetail.getName(),
					jobDetail.getGroup());
			// Rescheduling replaces the trigger rebuilt from the old ITrigger; otherwise the job
			// and trigger are added as new.
			if (trs.length > 0 && it != null)
			{// 本来只有一个或0个值
				Trigger arg = it.createTrigger();
				sched.rescheduleJob(arg.getName(), arg.getGroup(), trigger);
			} else
			{
				sched.scheduleJob(jobDetail, (Trigger) trigger);
			}
		} catch (SchedulerException e)
		{
			ScheduleLogUtils.error(e);
		}
		
	}
	
	/**
	 * 重启任务
	 */
	public static void reStartTask(SAPSynTask task, long millis)
	{
		
		task.setCounts(task.getCounts() + 1);// 计数
		SAPSynTask st =null;
		try
		{
			st = (SAPSynTask)task.clone();
		} catch (CloneNotSupportedException ce)
		{
			log.error(ce.getMessage());
		}
		
		// For example, with repeatTimes "2", counts 1 and 2 are rescheduled and 3 is not; "0"
		// turns restarts off.
		if (st.getCounts() <= Integer.parseInt(task.getRepeatTimes())
				&& Integer.parseInt(task.getRepeatTimes()) != 0)
		{
			OnceITrigger oit = new OnceITrigger();// 重启就是个一次TRIGGER
			oit.setStartType(2L);
			// The one-off trigger reuses the original trigger id and starts at now plus millis.
			oit.setId(task.getITrigger().getId());
			oit.setStartTime(new Date(new Date().getTime() + millis));
			
			st.setITrigger(oit);
			scheduleTask(st, true, oit);
		}
		
	}
	
	/**
	 * 删除多个Task,将任务id切分，然后逐一删除
	 */
	public static void delTasks(String tids)
	{
		// Ids are comma-separated; a part that does not parse as a long throws and leaves later
		// ids untouched.
		String[] tasks = tids.split(",");
		SAPSynTask total;
		for (int i = 0; i < tasks.length; i++)
		{
			long id = Long.parseLong(tasks[i]);
			total = (SAPSynTask) ScheduleContext.createDAOSession().load(
					SAPSynTask.class, id);
			deleteTask(total);
		}
	}
	
	/**
	 * 
	 * 从调度器中将Task删除。
	 * 
	 * @param total
	 *            要删除的Task
	 */
	private static void deleteTask(SAPSynTask total)
	{
		Scheduler sched = ScheduleContext.getScheduler();
		
		try
		{
			// Only the name is needed to find the job, since the group is fixed.
			sched.deleteJob(total.getName(), SAPSYN_GROUP_NAME);
		} catch (SchedulerException e)
		{
			ScheduleLogUtils.error(e);
		}
		
		// The database record is removed even if the scheduler delete failed.
		ScheduleContext.createDAOSession().delete(total);
	}
	
	// 切换任务的暂停/运行状态
	public static int stateJob(long taskid)
	{
		
		// -1 is returned when the job has no triggers or the scheduler throws.
		int state = -1;
		Scheduler sched = ScheduleContext.getScheduler();
		
		SAPSynTask task = (SAPSynTask) ScheduleContext.createDAOSession()
				.load(SAPSynTask.class, taskid);
		// A trigger whose start time is still in the future reports WAITSTATE and is neither
		// paused nor resumed.
		if (null != task.getITrigger().getStartTime()&&task.getITrigger().getStartTime().getTime()>System.currentTimeMillis()){
			return ITrigger.WAITSTATE;
		}
		try
		{
			Trigger[] trs = sched.getTriggersOfJob(task.getName(),
							SAPSYN_GROUP_NAME);
			if (trs.length > 0)
			{// 本来只有一个或0个值
				Trigger trigger = (Trigger) trs[0];
				
				state = sched.getTriggerState(trigger.getName(), trigger
						.getGroup());
				
				switch (state)
				{
					// A normal trigger is paused; any other state leads to a resume.
					case Trigger.STATE_NORMAL:
						sched.pauseJob(trigger.getJobName(), trigger.getJobGroup());
						break;
					default:
						sched.resumeJob(trigger.getJobName(), trigger.getJobGroup());
						break;
				}
				
				// The returned value is the state after the toggle.
				state = sched.getTriggerState(trigger.getName(), trigger
						.getGroup());
				
			}
		} catch (SchedulerException e)
		{
			ScheduleLogUtils.error(e);
		}
		return state;
	}
	

}
