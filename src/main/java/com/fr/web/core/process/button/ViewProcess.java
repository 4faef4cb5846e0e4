package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Shows the task's route, notes and process (cmd get_taskImpl) in a new window.
 */
public class ViewProcess extends ProcessButton {

    private static final long serialVersionUID = 1L;

    public ViewProcess(long taskId) {
        super(taskId, "RP_View_Process", "FR-process-view");
    }

    public String getXType() {
        return "viewprocess";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // A GET in a new window; the URL is relative when there is no servlet URL.
        return new JavaScriptImpl("window.open(" + commandURL(repo, "get_taskImpl", null) + ");");
    }
}
