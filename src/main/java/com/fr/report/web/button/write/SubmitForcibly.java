package com.fr.report.web.button.write;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * The toolbar button that submits the written data (SubmitForcibly).
 */
public class SubmitForcibly extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public SubmitForcibly() {
        // Same icon class as Submit; only the label text, the xtype and the script argument tell
        // the two buttons apart.
        super(Inter.getLocText("FR-Engine_Write_SubmitForcibly"), "FR-submit");
    }

    public String getXType() {
        return "submitforcibly";
    }

    public JavaScriptImpl clickAction(Repository repo) {
        // writeReport gets true here, where Submit calls it with no argument.
        return new JavaScriptImpl("this.options.form.writeReport(true);");
    }
}
