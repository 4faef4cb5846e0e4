/*
 * Contract for a task's executors: converts through XmlJSONTransform and yields executing user ids
 * for a process executor.
 */
package com.fr.process.pdl.user;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.XmlJSONTransform;

/**
 * 任务执行者
 */
public interface TaskUsers extends XmlJSONTransform {
    public static final String XML_TAG = "TaskUsers";


    public long[] executeUserID(ProcessExecutor pe) throws Exception;
}
