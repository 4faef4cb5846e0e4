package com.fr.web.core.process.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;

/**
 * A toolbar button of a report-workflow task: a click asks the report workflow service
 * (op=report_process) to do the button's command on the task.
 */
public abstract class ProcessButton extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor always overwrites this value.
     */
    private long taskId = -1;

    protected ProcessButton(long taskId, String textKey, String iconName) {
        super(Inter.getLocText(textKey), iconName);
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * The service's URL with the command and the task, as a script string (params: more "&k=v").
     */
    protected String commandURL(Repository repo, String cmd, String params) {
        String servlet = repo == null ? null : repo.getServletURL();
        // This returns a quoted script literal, so callers can add more script with "+". Without a
        // servlet URL the address is relative to the page. Example: "/app", add_note, task 7 gives
        // '/app?op=report_process&cmd=add_note&taskId=7'.
        return "'" + (StringUtils.isEmpty(servlet) ? "" : servlet) + "?op=report_process&cmd=" + cmd
                + "&taskId=" + taskId + (params == null ? "" : params) + "'";
    }

    /**
     * Posts the command and reloads the page when the answer has no error; the answer's error is
     * shown otherwise.
     */
    protected String postScript(String urlExpr) {
        // Same-origin credentials send the session cookie, so the service sees the logged-in user.
        return "fetch(" + urlExpr + ", {method: 'POST', credentials: 'same-origin'})"
                + ".then(function(r){return r.json();})"
                + ".then(function(jo){if (jo.error) {alert(jo.error);} else {location.reload();}});";
    }

    public abstract JavaScriptImpl clickAction(Repository repo);
}
