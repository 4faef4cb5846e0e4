package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Set;

/**
 * The transitions that lead out of a task (and, in a running process, into it).
 */
public interface TaskTransition {

    /**
     * The transitions leaving the task.
     */
    Set getOutTransitions();

    boolean addOutTransition(TransitionImpl outTransition);

    boolean removeOutTransition(TransitionImpl outTransition);

    /**
     * The forward transitions of the running process that lead into the task.
     */
    Set getInTransitions(ProcessExecutor exe);
}
