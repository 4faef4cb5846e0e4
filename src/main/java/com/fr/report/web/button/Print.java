package com.fr.report.web.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;

/**
 * The toolbar button that prints the report: its PDF, which opens the print dialog
 * (op=export&amp;format=pdf&amp;isPDFPrint=true). The page handles it by its type.
 */
public class Print extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public Print() {
        super(Inter.getLocText("FR-Engine_Print"), "FR-print");
    }

    /**
     * The page selects its handler by this string; renaming it disconnects the button.
     */
    public String getXType() {
        return "print";
    }
}
