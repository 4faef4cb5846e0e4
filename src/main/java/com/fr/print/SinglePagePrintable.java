package com.fr.print;

import com.fr.page.BaseSinglePagePrintable;
import com.fr.page.PaperSettingProvider;

import java.awt.Graphics;
import java.awt.print.PageFormat;

/**
 * One page for the print client: the paper it is printed on (the client fetches what goes on it).
 */
public class SinglePagePrintable extends BaseSinglePagePrintable {

    public SinglePagePrintable(PaperSettingProvider paperSetting) {
        super(paperSetting);
    }

    /**
     * One sheet of paper; the content is drawn by the client.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        return pageIndex == 0 ? PAGE_EXISTS : NO_SUCH_PAGE;
    }
}
