package com.fr.report.web.button;

import com.fr.form.ui.ToolBarButton;
import com.fr.general.Inter;

/**
 * The toolbar button that mails the report (op=fr_email&amp;cmd=deal_email). The page handles it by its
 * type.
 */
public class Email extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    public Email() {
        super(Inter.getLocText("FR-Engine_Email"), "FR-email");
    }

    /**
     * The page selects its handler by this string; renaming it disconnects the button.
     */
    public String getXType() {
        return "email";
    }
}
