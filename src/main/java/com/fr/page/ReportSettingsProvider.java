package com.fr.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;

/**
 * The page settings of a sheet: paper, header and footer heights, centring, background, page
 * order, shrink-to-fit mode and the frozen cell of write mode.
 */
public interface ReportSettingsProvider {

    PaperSettingProvider getPaperSetting();

    void setPaperSetting(PaperSettingProvider paperSetting);

    /**
     * Header and footer heights come off the content height. Null counts as zero in PaginateUtils.
     */
    UNIT getHeaderHeight();

    UNIT getFooterHeight();

    boolean isHorizontalCenterOnPage();

    boolean isVerticalCenterOnPage();

    /**
     * Painted when printing only if isPrintBackground.
     */
    Background getBackground();

    boolean isPrintBackground();

    /** 0: down then over, 1: over then down. */
    int getPageOrder();

    void setPageOrder(int pageOrder);

    /** How text is fitted into cells (the cell adjust modes). */
    int getShrinkToFitMode();

    /** The frozen cell in write mode; null when nothing is frozen. */
    ColumnRow getWriteFrozenColumnRow();
}
