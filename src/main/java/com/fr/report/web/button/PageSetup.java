package com.fr.report.web.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;

/**
 * The toolbar button that opens the page setup dialog (op=fr_dialog&amp;cmd=page_setup_dialog). The page
 * handles it by its type.
 */
public class PageSetup extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public PageSetup() {
        super(Inter.getLocText("FR-Engine_Page_Setup"), "FR-pagesetup");
    }

    /**
     * The page selects its handler by this string; renaming it disconnects the button.
     */
    public String getXType() {
        return "pagesetup";
    }
}
