/*
 * Turns JSON task configurations from the web layer into stored ScheduleTask records and registers
 * them as Quartz jobs. It also lists tasks, schedules delayed restarts, deletes tasks and toggles
 * pause or resume. Each job is keyed by the task name as job name and the reportlet path as group,
 * so a rename or path change must delete the old job before scheduleTask registers the new one.
 * Storage goes through ScheduleContext DAO sessions, and every save comes before the scheduler
 * call. Most failures are logged through ScheduleLogUtils and not rethrown.
 */
package com.fr.schedule.entry;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.job.AnalyReportletJob;
import com.fr.fs.schedule.job.ViewReportletJob;
import com.fr.fs.schedule.job.WriteReportletJob;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.dao.ScheduleTaskSearchDAO;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.List;

public class EntryManager {


	private static FRLogger log = FRLogger.getLogger();


	/**
	 * 返回某组下所有任务。
	 */
	public static JSONArray getTasks(long groupId) {
		// Tasks whose JSON config fails are logged and skipped, so the array can be shorter than
		// the group's task list.
		JSONArray ja = new JSONArray();
		List list = ScheduleTaskSearchDAO.getInstance().findByGroupId(groupId);
		for (int i = 0; i < list.size(); i++) {
			ScheduleTask task = (ScheduleTask) list.get(i);
			try {
				ja.put(task.createJSONConfig());
			} catch (JSONException e) {
				ScheduleLogUtils.error(e);
			}
		}
		return ja;
	}

	public static JSONArray getAllTasks() {
		JSONArray ja = new JSONArray();
		// Reads every stored ScheduleTask through a ScheduleContext session rather than the group
		// search DAO used by getTasks.
		List list = ScheduleContext.createDAOSession().list(ScheduleTask.class);

		for (int i = 0; i < list.size(); i++) {
			ScheduleTask task = (ScheduleTask) list.get(i);
			try {
				ja.put(task.createJSONConfig());
			} catch (JSONException e) {
				ScheduleLogUtils.error(e);
			}
		}
		return ja;
	}

	/**
	 * recurrenceType picks the trigger class, and analyzeJSON then fills it from the same object.
	 * If getString fails, null is returned; if analyzeJSON fails, the unfilled factory trigger is
	 * returned.
	 */
	public static ITrigger parseITrigger(JSONObject jo) {
		ITrigger it = null;
		try {
			it = TriggerFactory.createTriggerByName(jo.getString("recurrenceType"));
			it = it.analyzeJSON(jo);
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		return it;
	}

	/**
	 * 输入Task的configjs，如果没id，就新增，有id就update
	 */
	public static ScheduleTask addOrUpdateTask(JSONObject jo) {
		ScheduleTask st = null;

		try {

			// Only the presence of the "id" key decides the branch; its value is read later by
			// updateTask.
			if (jo.has("id")) {
				st = updateTask(jo);
			} else {
				st = addTask(jo);
			}

			return st;
			
		} catch (Exception e) {
			// 打印错误日志
			ScheduleLogUtils.error(e);

		}
		
		// Reached only after an exception from updateTask or addTask, so the result is null in
		// that case.
		return st;
	}

	public static ScheduleTask updateTask(JSONObject jo) {
		ITrigger it = null;
		ITrigger oldIt = null;

		ScheduleTask st = null;
		try {
			// Every key is read before the task is loaded, so a missing or mistyped key throws
			// before any change and the method returns null.
			String name = jo.getString("name");

			String repeatTime = jo.getString("repeatTime");
			String repeatTimes = jo.getString("repeatTimes");

			String executeFormula = jo.getString("executeFormula");
			String executeClass = jo.getString("executeClass");
			int executeType = jo.getInt("executeType");

			it = parseITrigger(jo.getJSONObject("iTrigger"));


			String reportletpath = jo.getString("reportletPath");
			int showType = jo.getInt("showType");
			TransmitParameters tp = TransmitParameters.parseJSON(jo.getJSONArray("transmitParameters"));
			ScheduledOutput so = null;
			if (jo.has("scheduledOutput")) {
				so = ScheduledOutput.analyzeJSON(jo.getJSONObject("scheduledOutput"));
			}

			long taskid = jo.getLong("id");

			// 更新任务
			st = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskid);
			oldIt = st.getITrigger();
			String oldName = st.getName();
			String oldPath = st.getReportletPath();
			st.setName(name);
			st.setITrigger(it);
			// Any edit resets the restart counter that reStartTask checks against repeatTimes.
			st.setCounts(0);
			st.setTaskParameters(tp);

			st.setReportletPath(reportletpath);
			st.setShowType(showType);
			// A config without "scheduledOutput" clears any output the task had.
			st.setScheduledOutput(so);

			st.setRepeatTime(repeatTime);
			st.setRepeatTimes(repeatTimes);
			st.setExecuteType(executeType);
			st.setExecuteFormula(executeFormula);
			st.setExecuteClass(executeClass);

			ScheduleContext.createDAOSession().saveOrUpdate(st);
			// The job key is (name, reportlet path); if either changed, the job under the old key
			// is removed so scheduleTask registers a new one.
			if (!name.equals(oldName) || !reportletpath.equals(oldPath)) {
				try {
					ScheduleContext.getScheduler().deleteJob(oldName, oldPath);
				} catch (SchedulerException e) {
					ScheduleLogUtils.error(e);
				}
			}
			// Passing the old trigger lets scheduleTask replace it through rescheduleJob when the
			// job already has triggers.
			scheduleTask(st, false, oldIt);
			
			return st;
			
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		
		return st;
		
	}

	public static ScheduleTask addTask(JSONObject jo) {

		ITrigger it = null;
		ScheduleTask st = null;
		try {


			String name = jo.getString("name");

			String repeatTime = jo.getString("repeatTime");
			String repeatTimes = jo.getString("repeatTimes");

			String executeFormula = jo.getString("executeFormula");
			String executeClass = jo.getString("executeClass");
			int executeType = jo.getInt("executeType");

			it = parseITrigger(jo.getJSONObject("iTrigger"));


			String reportletpath = jo.getString("reportletPath");
			int showtype = jo.getInt("showType");
			TransmitParameters tp = TransmitParameters.parseJSON(jo.getJSONArray("transmitParameters"));
			ScheduledOutput so = null;
			if (jo.has("scheduledOutput")) {
				so = ScheduledOutput.analyzeJSON(jo.getJSONObject("scheduledOutput"));
			}

			// 新建任务
			ITrigger oldIt = null;

			TaskConfig tc = new TaskConfig();
			tc.setName(name);
			// New tasks always get an empty description, which scheduleTask copies onto the job.
			tc.setDescription("");
			tc.setiTrigger(it);
			tc.setTaskParameters(tp);

			tc.setScheduledOutput(so);

			tc.setReportletPath(reportletpath);
			tc.setShowType(showtype);
			tc.setRepeatTime(repeatTime);
			tc.setRepeatTimes(repeatTimes);

			tc.setExecuteType(executeType);
			tc.setExecuteFormula(executeFormula);
			tc.setExecuteClass(executeClass);

			st = new ScheduleTask(tc);

			ScheduleContext.createDAOSession().saveOrUpdate(st);
			// With no old trigger, scheduleTask always takes the scheduleJob path for a new task.
			scheduleTask(st, false, oldIt);
			
			return st;
			
		} catch (JSONException e) {
			ScheduleLogUtils.error(e);
		}
		
		return st;
	}


	/**
	 * Builds a JobDetail and Quartz Trigger from the task and either replaces the old trigger or
	 * schedules a new job. isForStart marks a one-off restart from reStartTask; it must be false
	 * for normal add and update.
	 */
	public static void scheduleTask(ScheduleTask task, boolean isForStart, ITrigger it) {

		// Job name is the task name and job group is the reportlet path; getReportJobClass maps
		// showType to the job class.
		JobDetail jobDetail = new JobDetail(task.getName(), task.getReportletPath(), EntryManager.getReportJobClass(task.getShowType()));

		// Restarts for a task that is no longer stored are dropped; normal scheduling skips this
		// lookup.
		if (ScheduleContext.createDAOSession().load(ScheduleTask.class, task.getId()) == null && isForStart) {
			// 定时任务被删除，退出定时任务。
			return;
		}
		if (isForStart) {
			// Appends a random number, for example "Daily" becomes "Daily1234.56...", so the
			// restart runs as a job separate from the task's regular job key.
			jobDetail.setName(jobDetail.getName() + Math.random() * 10000);
		}

		jobDetail.setDescription(task.getDescription());
		// Job data carries the task id and reportlet path; restarts also carry the task object
		// under "__restarttask__".
		jobDetail.getJobDataMap().put("__task__", task.getId());

		jobDetail.getJobDataMap().put("__reportletpath__", task.getReportletPath());

		if (isForStart) {
			jobDetail.getJobDataMap().put("__restarttask__", task);
		}
		Trigger trigger = (task.getITrigger()).createTrigger();// 关联trigger和Jobdetail


		if (isForStart) {
			// The restart trigger gets a random suffix as well, so its name differs from the
			// task's regular trigger.
			trigger.setName(trigger.getName() + "_Restart_" + Math.random());
		}
		trigger.setJobName(jobDetail.getName());
		trigger.setJobGroup(jobDetail.getGroup());

		Scheduler sched = ScheduleContext.getScheduler();

		try {
			Trigger[] trs = sched.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
			// Replacing a trigger needs both an existing trigger on this job and the old ITrigger;
			// the old trigger's name and group come from rebuilding it with createTrigger.
			if (trs.length > 0 && it != null) {// 本来只有一个或0个值
				Trigger arg = it.createTrigger();
				sched.rescheduleJob(arg.getName(), arg.getGroup(), trigger);
			} else {
				sched.scheduleJob(jobDetail, trigger);
			}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}

	}

	/**
	 * Schedules one more run of the task after millis milliseconds, bounded by repeatTimes. The
	 * counter is raised on the passed task before it is cloned, and the check reads the clone.
	 */
	public static void reStartTask(ScheduleTask task, long millis) {

		task.setCounts(task.getCounts() + 1);// 计数
		ScheduleTask st = null;
		try {
			st = (ScheduleTask) task.clone4Exe();
		} catch (CloneNotSupportedException ce) {
			log.error(ce.getMessage());
		}

		// For example, with repeatTimes "3", counts 1 to 3 are rescheduled and 4 is not; "0"
		// disables restarts, and a non-numeric value throws NumberFormatException.
		if (st.getCounts() <= Integer.parseInt(task.getRepeatTimes()) && Integer.parseInt(task.getRepeatTimes()) != 0) {
			OnceITrigger oit = new OnceITrigger();
			oit.setStartType(2L);
			// The one-off trigger keeps the original trigger's id and starts at now plus millis,
			// for example 60000 gives one minute from now.
			oit.setId(task.getITrigger().getId());
			oit.setStartTime(new Date(new Date().getTime() + millis));

			st.setITrigger(oit);
			scheduleTask(st, true, oit);
		}

	}

	/**
	 * 删除多个Task,将任务id切分，然后逐一删除
	 * 
	 */
	public static void delTasks(String tids) {
		// Ids are comma-separated, for example "3,7"; a part that is not a plain long, such as "
		// 7", throws and stops the loop with earlier ids already deleted.
		String[] tasks = tids.split(",");
		for (int i = 0; i < tasks.length; i++) {
			long id = Long.parseLong(tasks[i]);
			ScheduleTask total = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, id);
			deleteTask(total);
		}
	}

	/**
	 * 
	 * 从调度器中将Task删除。
	 * 
	 */
	private static void deleteTask(ScheduleTask total) {
		Scheduler sched = ScheduleContext.getScheduler();

		try {
			// The job key matches scheduleTask: name plus reportlet path as group.
			sched.deleteJob(total.getName(), total.getReportletPath());
		} catch (SchedulerException e) {
			// 打印错误日志
			ScheduleLogUtils.error(e);
		}

		// The stored task is deleted even if removing the job from the scheduler failed.
		ScheduleContext.createDAOSession().delete(total);

	}

	/**
	 * showType 1 and unknown values give ViewReportletJob, 2 gives AnalyReportletJob, 0 gives
	 * WriteReportletJob.
	 */
	private static Class getReportJobClass(int showType) {
		switch (showType) {

			case 1 :
				return ViewReportletJob.class;

			case 2 :
				return AnalyReportletJob.class;

			case 0 :
				return WriteReportletJob.class;

		}
		return ViewReportletJob.class;
	}

	// 切换任务的暂停/运行状态
	public static int stateJob(long taskid) {

		// -1 is returned when the job has no triggers or the scheduler throws.
		int state = -1;
		Scheduler sched = ScheduleContext.getScheduler();

		ScheduleTask task = (ScheduleTask) ScheduleContext.createDAOSession().load(ScheduleTask.class, taskid);

		try {
			Trigger[] trs = sched.getTriggersOfJob(task.getName(), task.getReportletPath());
			if (trs.length > 0) {// 本来只有一个或0个值

				// Only the first trigger is inspected; its state decides whether the whole job is
				// paused or resumed.
				Trigger trigger = (Trigger) trs[0];

				state = sched.getTriggerState(trigger.getName(), trigger.getGroup());

				// Any state other than normal, such as paused, leads to a resume.
				if (state == Trigger.STATE_NORMAL) {
					sched.pauseJob(trigger.getJobName(), trigger.getJobGroup());
				} else {
					sched.resumeJob(trigger.getJobName(), trigger.getJobGroup());
				}

				// Returns the trigger state read after the toggle, not the state before it.
				state = sched.getTriggerState(trigger.getName(), trigger.getGroup());

			}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
		return state;
	}
}
