package com.fr.page;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * One page for the print client, given by its paper: the client asks the server for the page's
 * content when it prints it, so nothing is drawn here.
 */
public class SinglePagePrintable extends BaseSinglePagePrintable {

    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        super(paperSetting);
    }

    /** One page only: page 0 exists (and is left blank here), there are no others. */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // Any index above 0 must answer NO_SUCH_PAGE, or a print job that asks for page after page
        // would never stop.
        return pageIndex == 0 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
    }
}
