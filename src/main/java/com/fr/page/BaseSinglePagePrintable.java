package com.fr.page;

import java.awt.print.Printable;

/**
 * One page to be printed, with the paper it is printed on.
 */
public abstract class BaseSinglePagePrintable implements Printable {

    /**
     * May be null; PaginateUtils then falls back to the default paper, portrait and default
     * margins.
     */
    protected PaperSettingProvider paperSetting;

    public BaseSinglePagePrintable(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }
}
