package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * A checker passes the task at its node: it goes to the next node, or is passed after the last
 * (cmd task_report).
 */
public class Pass extends ProcessButton {

    private static final long serialVersionUID = 1L;

    /**
     * It is kept only for getNodeIdx; the click script does not use it.
     */
    private int nodeIdx;

    public Pass(long taskId, int nodeIdx) {
        super(taskId, "RP_Pass", "FR-process-pass");
        this.nodeIdx = nodeIdx;
    }

    /**
     * The node the task is at when the button is made.
     */
    public int getNodeIdx() {
        return nodeIdx;
    }

    public String getXType() {
        return "processpass";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // Without a repository the sessionId is empty. This is the same command as Report, but no
        // data is written first.
        String session = repo == null ? "" : repo.getSessionID();
        return new JavaScriptImpl(postScript(commandURL(repo, "task_report", "&sessionId=" + session)));
    }
}
