package com.fr.report.web.button.page;

import com.fr.form.ui.ToolBarButton;

/**
 * The page number box of a toolbar: the current page and the number of pages; typing a number
 * goes to that page.
 */
public class PageNavi extends ToolBarButton {

    private static final long serialVersionUID = 1L;

    /**
     * It has no label or icon of its own; this type string alone identifies it to the page.
     */
    public String getXType() {
        return "pagenavi";
    }
}
