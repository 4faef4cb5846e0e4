/*
 * A grouping node whose behavior does nothing, so execution that reaches it goes no further.
 * getTaskRectangle and getReportName both return null.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

/**
 * 组任务
 * 
 */
public class GroupTask extends AbstractTask {

	/**
	 * 任务包括的自动任务的集合
	 */
	private Set taskSet;

	/**
	 * 组任务不执行任何逻辑
	 * 
	 * @param exe
	 *            流程
	 * @param transition
	 *            入转移
	 */
	public void behavior(ProcessExecutor exe, TransitionImpl transition) {
	}
	
	public TaskRect getTaskRectangle() {
		return null;
	}

	@Override
	public String getReportName() throws Exception {
		return null;
	}
}
