package com.fr.report.poly;

import com.fr.page.PaperSettingProvider;
import com.fr.report.report.ResultReport;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * Makes the piece of one block that falls on a page of a poly sheet: intersect is the part of the
 * block on the page (in the block's own coordinates), offsetX/offsetY where that part sits in the
 * page's content box, x and y the piece's place among the pieces of the page.
 */
public abstract class PolyBlockPageGenerator {

    protected ResultReport report;
    protected UnitRectangle intersect;
    /**
     * The paper settings of the page; null when the sheet has no settings.
     */
    protected PaperSettingProvider distiller;
    protected UNIT offsetX;
    protected UNIT offsetY;
    /**
     * In AbstractResPolyReport, x is the block's index in the sheet and y is always 0.
     */
    protected int x;
    protected int y;

    public PolyBlockPageGenerator(ResultReport report, UnitRectangle intersect, PaperSettingProvider distiller, UNIT offsetX, UNIT offsetY, int x, int y) {
        this.report = report;
        this.intersect = intersect;
        this.distiller = distiller;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.x = x;
        this.y = y;
    }
}
