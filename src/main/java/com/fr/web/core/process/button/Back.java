package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * A checker sends the task back: the nodes it can go back to (cmd get_back_target) are offered,
 * and the page sends it to the one chosen.
 */
public class Back extends ProcessButton {

    private static final long serialVersionUID = 1L;

    public Back(long taskId) {
        super(taskId, "RP_Send_Back", "FR-process-back");
    }

    public String getXType() {
        return "processback";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // The form is taken before the fetch because the callbacks run with another "this". This
        // request only reads the targets; form.sendBack does the move.
        return new JavaScriptImpl("var form = this.options.form;"
                + "fetch(" + commandURL(repo, "get_back_target", null) + ", {credentials: 'same-origin'})"
                + ".then(function(r){return r.json();})"
                + ".then(function(jo){if (jo.error) {alert(jo.error);} else {form.sendBack(" + getTaskId() + ", jo.backTarget);}});");
    }
}
