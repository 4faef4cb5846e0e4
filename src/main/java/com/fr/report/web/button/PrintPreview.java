package com.fr.report.web.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;

/**
 * The toolbar button that shows the print preview (op=print_preview&amp;cmd=pw_init_page). The page
 * handles it by its type.
 */
public class PrintPreview extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public PrintPreview() {
        super(Inter.getLocText("FR-Engine_Print_Preview"), "FR-preview");
    }

    /**
     * The page selects its handler by this string; renaming it disconnects the button.
     */
    public String getXType() {
        return "printpreview";
    }
}
