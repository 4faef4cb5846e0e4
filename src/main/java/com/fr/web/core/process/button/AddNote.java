package com.fr.web.core.process.button;

import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * Writes a note on the task's current step (cmd add_note).
 */
public class AddNote extends ProcessButton {

    private static final long serialVersionUID = 1L;

    public AddNote(long taskId) {
        super(taskId, "RP_Add_Note", "FR-process-note");
    }

    public String getXType() {
        return "addnote";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // Nothing is posted when the prompt is cancelled or left empty. The message is encoded and
        // joined to the quoted URL inside the script.
        return new JavaScriptImpl("var m = prompt('" + getText() + "'); if (m) {"
                + postScript(commandURL(repo, "add_note", null) + " + '&message=' + encodeURIComponent(m)") + "}");
    }
}
