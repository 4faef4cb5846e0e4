/*
 * Defines an automatic task that keeps a class name and a method name, each an empty string by
 * default; its execute, readXML and writeXML bodies are empty and getTaskRectangle returns null.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.processdefine.TaskRect;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class JavaTask extends AutoTask {
    private String className = "";
    private String methodName = "";

    /**
     * 获取节点区域对象
     *
     * @return 返回节点的图形位置及大小
     */

    public TaskRect getTaskRectangle() {
        return null;
    }

    @Override
    protected void execute(ProcessExecutor executor) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {

    }

    @Override
    public void readXML(XMLableReader reader) {

    }
}
