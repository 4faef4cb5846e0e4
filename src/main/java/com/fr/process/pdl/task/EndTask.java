/*
 * The task that ends a process: the inherited behavior runs the join check, then execute calls
 * exe.end(), and executeOut is empty, so no transition fires. The extra getReportName resolves the
 * report shown after a subprocess ends by walking outward through the parent definitions.
 */
package com.fr.process.pdl.task;

import com.fr.general.ComparatorUtils;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Iterator;
import java.util.List;

/**
 * 结束任务
 * 
 */
public class EndTask extends AutoTask {

	/**
	 * 输出任务
	 * 
	 * @param exe
	 *            执行
	 */
	@Override
	protected void execute(ProcessExecutor exe) {
		// Replaces the executed-flag logic, so the flag is never set and exe.end() runs every time
		// the join check passes.
		exe.end();
	}

	/**
	 * 输出任务
	 * 
	 * @param exe
	 *            执行
	 */
	@Override
	protected void executeOut(ProcessExecutor exe) {
		// 不需要执行过程
	}
	
	// 子过程结束时，沿父过程找到下一个任务并取其报表名
    public String getReportName(SubProTask parent,AbstractTask toTask,ProcessExecutor process) throws Exception{
		// With a parent, the parent's definition is loaded from the cache and the subprocess
		// node's successor there is found.
		if(parent!=null){
			//如果是子流程的结束任务，则取子流程外面
	        ProcessDefineCache pdCache = ProcessDefineCache.getInstance();
	        ProcessOB df = pdCache.getProcess(parent.getParentname());
	        Task task = df.getTask(parent.getName());
			EndTask endT=null;
			// Only the first outgoing transition of the subprocess node is followed; an empty set
			// throws NoSuchElementException.
			TransitionImpl t=(TransitionImpl) task.getOutTransitions().iterator().next();
			AbstractTask task2 = (AbstractTask) df.getTask(t.getToTaskName());
			// A successor that is not an end task gives its own report name. Otherwise the search
			// continues one level further out.
			if(task2 instanceof EndTask)
				endT=(EndTask)task2;
			else
				return task2.getReportName();
			
			// Each task id of the executor is parsed as a Long, its record is looked up, and the
			// record's name is mapped to a task. The first SubProTask whose subname equals this
			// definition's name drives the recursion one level up.
			for(Iterator iterator = process.getTaskIterator(); iterator.hasNext();){
	    		String obj=(String)iterator.next();
	    		Long taskId=new Long(obj);
				List lists2=Task4Database.getDaoAccess().findByKey("id", taskId);
				AbstractTask taskx=null;
				if(lists2.size()>0){
					Task4Database task0=(Task4Database) lists2.get(0);
					taskx=(AbstractTask) process.getTask(task0.getName());
				}
				if(taskx instanceof SubProTask
						&& ComparatorUtils.equals(((SubProTask) taskx).getSubname(), df.getName()))
					return endT.getReportName((SubProTask) taskx,toTask, process);
			}
			// When no enclosing subprocess is found, the search falls back to the given target
			// task, or to null.
			if(toTask!=null)
				return toTask.getReportName();
			else
				return null;
			
		}else{
			if(toTask!=null)
				return toTask.getReportName();
			else
				return null;
		}
	}
}
