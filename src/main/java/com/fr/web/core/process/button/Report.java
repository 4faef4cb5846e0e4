package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Reports the task at the filling node: the written data is submitted, then the task moves on
 * (cmd task_report, with the session of the report being written).
 */
public class Report extends ProcessButton {

    private static final long serialVersionUID = 1L;

    /**
     * It is kept only for getNodeIdx; the click script does not use it.
     */
    private int nodeIdx;

    public Report(long taskId, int nodeIdx) {
        super(taskId, "RP_Report", "FR-process-report");
        this.nodeIdx = nodeIdx;
    }

    /**
     * The node the task is at when the button is made.
     */
    public int getNodeIdx() {
        return nodeIdx;
    }

    public String getXType() {
        return "processreport";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        String session = repo == null ? "" : repo.getSessionID();
        // writeReport comes before the post in the script, so the data is submitted first and the
        // command follows.
        return new JavaScriptImpl("this.options.form.writeReport();"
                + postScript(commandURL(repo, "task_report", "&sessionId=" + session)));
    }
}
