/*
 * Base for tasks that run without user input. One behavior call performs the join check, marks the
 * task executed and fires all outgoing transitions, and writeXML wraps the common fields in a Task
 * element that names the concrete class.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 自动任务的实现
 *
 */
public abstract class AutoTask extends AbstractTask
{

    /**
     * 执行自动任务逻辑。
     * @param exe exe
     * @param transition 转移
     */
    public void behavior(ProcessExecutor exe, TransitionImpl transition) {

        // False while an and-join is still waiting; the task stays registered with the executor
        // for a later arrival.
        if (!this.executeIn(exe, transition)) {
            return;
        }

        // 执行逻辑
        this.execute(exe);

        // 执行所有出转移
        this.executeOut(exe);
    }
	@Override
	public String getReportName() throws Exception {
		return null;
	}
	/**
	 * Always permits the next task's users.
	 */
	protected boolean checkNextTaskUser(ProcessExecutor process){
		return true;
	}
    @Override
    protected void execute(ProcessExecutor exe)
    {
        if (this.isExecuted()) {
            return;
        }

        // 设置本Task已执行
        this.setExecuted(true);
    }

	@Override
	public void readXML(XMLableReader reader) {
		super.readXML(reader);
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// The fully qualified class name is stored so that readers can tell which task type to
		// build.
		writer.startTAG("Task").attr("class", this.getClass().getName());
		super.writeXML(writer);
		writer.end();
	}
	
}
