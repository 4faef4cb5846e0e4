/*
 * Extends ItriggerTask with one extra field, transfers, which holds a JSON array string of
 * transfer names. The task is stored in fr_schedule_sapsyn_task through OBJECT_MAPPER. The string
 * arrives from TaskConfig or setTransfers, is decoded by getTransferNames and is written back out
 * as a JSON array by createJSONConfig. setTriggerState asks the shared Quartz scheduler for the
 * state of this task's job in the SAPSyn group.
 */
package com.fr.schedule.task;

import java.sql.Types;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.TaskConfig;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;

/**
 * 这个类是一个SAP同步任务类
 *
 */
public class SAPSynTask extends ItriggerTask {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Must equal the name returned by the FR_SAP_SYN_TASK table object in ScheduleTables.
	 */
	public static final String TABLE_NAME = "fr_schedule_sapsyn_task";
	
	
	private static FRLogger log = FRLogger.getLogger();

	/** 转换的名字，是json形式的字符串  */
	private String transfers;

	/**
	 * 这个是SAP同步任务表的对象映射
	 */
	public static final ObjectTableMapper OBJECT_MAPPER=new ObjectTableMapper(
			SAPSynTask.class, new Table(TABLE_NAME), new FieldColumnMapper[] {
					ID, NAME, DES,
					REPEATTIME, REPEATTIMES, COUNTS, ITRIGGER, TASKPARAMETERS,
					new CommonFieldColumnMapper("transfers",Types.VARCHAR,new ColumnSize(511)) }, 0);
	
	/**
	 * 构造函数
	 */
	public SAPSynTask() {
	}
	
	/**
	 * 构造TASK对象
	 * @param conf 任务配置对象
	 */
	public SAPSynTask(TaskConfig conf) {
		// The base constructor fills the shared fields. transfers is then copied from the config
		// as it is, with no JSON check.
		super(conf);
		this.transfers = conf.getTransfer();
	}

	/**
	 * 获得转换名，是json 形式的字符串
	 * @return 转换名的json字符串
	 */
	public String getTransfers() {
		return transfers;
	}
	
	/**
	 * 获得转换名数组，如果失败返回null
	 * @return 返回转换名数组
	 */
	public String[] getTransferNames() {
		// Returns null both when transfers is unset and when parsing throws. For example,
		// "[\"a\",\"b\"]" yields {"a","b"}, and "[]" yields an empty array rather than null.
		String[] ss = null;
		if(transfers!=null) {
			try {
				JSONArray array = new JSONArray(this.transfers);
				ss = new String[array.length()];
				for(int i=0; i<array.length(); i++) {
					ss[i] = array.getString(i);
				}
			} catch (JSONException e) {
				ScheduleLogUtils.error(e);
				// Discards any partly filled array, so callers never get a half-populated result.
				ss = null;
			}
		}
		return ss;
	}

	/**
	 *  设置转化名，Json字符串形式
	 * @param transfers 名字字符串
	 */
	public void setTransfers(String transfers) {
		this.transfers = transfers;
	}
	
	public JSONObject createJSONConfig() throws JSONException {
		JSONObject jo = new JSONObject();
		super.createJSONConfig(jo);
		// Unlike getTransferNames, nothing here catches a parse failure of transfers, so the
		// JSONException reaches the caller.
		jo.put("transfers",new JSONArray(transfers));
		return jo;
	}

	protected void setTriggerState(JSONObject jo) throws JSONException {
		try {
			Scheduler scheduler = ScheduleContext.getScheduler();
			// Only the first trigger of the job is reported. With no triggers, jo gets no state
			// key, and a SchedulerException is logged without failing the call.
			Trigger trigger[] = scheduler.getTriggersOfJob(getName(), "SAPSyn");
			if(trigger.length>0) {
				Trigger t = trigger[0];
				jo.put("state", scheduler.getTriggerState(t.getName(), t.getGroup()));
			}
		} catch (SchedulerException e) {
			ScheduleLogUtils.error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SAPSynTask)) return false;
		SAPSynTask sd = (SAPSynTask)obj;
		// Equal only when the inherited fields and transfers both match. Any object that is not a
		// SAPSynTask is never equal from this side.
		return super.equals(obj) && ComparatorUtils.equals(this.transfers, sd.transfers);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Adds nothing to the inherited clone. transfers, being an immutable String, can be shared
		// between copies.
		return super.clone();
	}
}
