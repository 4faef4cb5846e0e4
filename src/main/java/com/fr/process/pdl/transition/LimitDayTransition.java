/*
 * Fires a transition after a fixed number of days. executeValue matches a numeric value against
 * days. createScheduleTask registers a one-shot Quartz job that runs TransitionJob with the
 * transition name and executor id once the delay elapses. removeScheduleTask deletes that job by
 * the same key. The day count is saved as a LimitDays child under the shared TriggerTransition
 * element.
 */
package com.fr.process.pdl.transition;

import com.fr.base.FRContext;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.OnceITrigger;
import com.fr.general.FRLogger;
import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

import java.util.Date;

public class LimitDayTransition extends TriggerTransition {

	public static String typeName = "limitday";

	private int days;
	/**
	 * The number of milliseconds in one day, 86,400,000.
	 */
	private long secondofday = 60L * 60 * 24 * 1000;

	@Override
	public boolean executeValue(Object value) {
		// The value's string form is parsed as an integer. A non-numeric value throws
		// NumberFormatException, and a null value throws NullPointerException.
		if (new Integer(value.toString()) == days)
			return true;
		return false;
	}

	public java.lang.String getType() {
		return "days";
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;

	}

	public void createScheduleTask(final long processExecutorId) {
		// Nothing is scheduled when there is no target transition or when the count is below one
		// day.
		if (getTransition() == null || days < 1)
			return;
		// The transition name serves as both the job name and the job group, which is the key
		// removeScheduleTask deletes by.
		JobDetail jDetail = new JobDetail(getTransition(), getTransition(), TransitionJob.class);
		jDetail.getJobDataMap().put(TransitionJob.NAME, getTransition());
		jDetail.getJobDataMap().put(TransitionJob.PROCESSEXECUTORID, processExecutorId);
		OnceITrigger iTrigger = new OnceITrigger();
		// 只执行一次
		iTrigger.setStartTime(new Date(System.currentTimeMillis() + days * secondofday));
		Trigger jTrigger = iTrigger.createTrigger();
		// Trigger 需要单独设置JobName
		jTrigger.setJobName(jDetail.getName());
		jTrigger.setJobGroup(jDetail.getGroup());
		Scheduler scheduler;
		try {
			scheduler = ScheduleContext.getScheduler();

			Trigger[] triggers = scheduler.getTriggersOfJob(jDetail.getName(), jDetail.getGroup());
			// An existing trigger for the job is rescheduled with the new one instead of
			// scheduling the job again under the same key.
			if (triggers.length > 0) {
				scheduler.rescheduleJob(triggers[0].getName(), triggers[0].getGroup(), jTrigger);
			} else {
				scheduler.scheduleJob(jDetail, jTrigger);
			}

		} catch (SchedulerException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	public void removeScheduleTask() {

		Scheduler scheduler = ScheduleContext.getScheduler();
		try {
			scheduler.deleteJob(getTransition(), getTransition());

		} catch (SchedulerException e) {
			FRLogger.getLogger().error(e.getMessage());

		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(TriggerTransition.XML_TAG).attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.startTAG("LimitDays").textNode(String.valueOf(getDays())).end();
		writer.end();
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
			if (reader.getTagName().equals("LimitDays")) {
				// LimitDays content that is not numeric throws NumberFormatException.
				setDays(new Integer(reader.getContent()).intValue());
			}
		}
	}

	@Override
	public void parseJSON(JSONObject jo) {

	}

	@Override
	public JSONObject createJSON() {
		return null;
	}

}
