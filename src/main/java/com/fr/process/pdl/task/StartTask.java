/*
 * Defines the automatic task that opens a process: it accepts any incoming transition and checks
 * that the executor approves the user of every outgoing transition.
 */
package com.fr.process.pdl.task;

import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.transition.TransitionImpl;

import java.util.Iterator;
import java.util.Set;

public class StartTask extends AutoTask {
    public StartTask() {

    }
    protected boolean executeIn(ProcessExecutor executor, TransitionImpl in) {
       return true;
    }

    protected boolean checkNextTaskUser(ProcessExecutor executor) {
        Set nextTransitions = this.getOutTransitions();
        Iterator nt = nextTransitions.iterator();
        // Returns false at the first rejected transition; with no outgoing transitions the loop
        // never runs and the result is true.
        while (nt.hasNext()) {
            TransitionImpl trans = (TransitionImpl) nt.next();
            boolean checked = executor.checkTaskUser(trans);
            if (!checked) return false;
        }
        return true;
    }
}
