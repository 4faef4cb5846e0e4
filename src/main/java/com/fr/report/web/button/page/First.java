package com.fr.report.web.button.page;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * The toolbar button that goes to the first page.
 */
public class First extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public First() {
        super(Inter.getLocText("FR-Engine_Page_First"), "FR-first");
    }

    /**
     * The type string the page uses to recognise this button.
     */
    public String getXType() {
        return "first";
    }

    /**
     * Runs in the browser on click and reaches the page through this.options.form.
     */
    public JavaScriptImpl clickAction(Repository repo) {
        return new JavaScriptImpl("this.options.form.gotoFirstPage();");
    }
}
