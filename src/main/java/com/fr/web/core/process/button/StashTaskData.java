package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Keeps the data written so far without reporting it: the write page stashes its data, which
 * comes back (ProcessProvider.getStashData) when the task is opened again.
 */
public class StashTaskData extends ProcessButton {

    private static final long serialVersionUID = 1L;

    public StashTaskData(long taskId) {
        super(taskId, "RP_Stash_Data", "FR-process-stash");
    }

    public String getXType() {
        return "stashdata";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // The button itself sends no request; the form stashes the data under this task id.
        return new JavaScriptImpl("this.options.form.stashData(" + getTaskId() + ");");
    }
}
