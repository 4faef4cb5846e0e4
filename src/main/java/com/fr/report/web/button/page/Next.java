package com.fr.report.web.button.page;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;
import com.fr.js.JavaScriptImpl;
import com.fr.stable.web.Repository;

/**
 * The toolbar button that goes to the next page.
 */
public class Next extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public Next() {
        super(Inter.getLocText("FR-Engine_Page_Next"), "FR-next");
    }

    /**
     * The type string the page uses to recognise this button.
     */
    public String getXType() {
        return "next";
    }

    /**
     * Runs in the browser on click and reaches the page through this.options.form.
     */
    public JavaScriptImpl clickAction(Repository repo) {
        return new JavaScriptImpl("this.options.form.gotoNextPage();");
    }
}
