package com.fr.report.stable;

import com.fr.base.BaseXMLUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * The page settings of a sheet: paper, header and footer heights, centring, background, the order
 * pages are cut in (0 down then across, 1 across then down), shrink to fit, and the write mode's
 * frozen cell.
 */
public class ReportSettings implements ReportSettingsProvider, XMLable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The settings a sheet without its own has (A4, default margins, no header or footer); shared,
     * so callers that change settings work on a clone.
     */
    public static final ReportSettingsProvider DEFAULTSETTINGS = new ReportSettings();

    private PaperSettingProvider paperSetting = new PaperSetting();
    private UNIT headerHeight = FU.ZERO;
    private UNIT footerHeight = FU.ZERO;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    private Background background;
    private boolean printBackground = false;
    private int pageOrder = 0;
    private int shrinkToFitMode = 0;
    private ColumnRow writeFrozenColumnRow;

    public PaperSettingProvider getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSettingProvider paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight == null ? FU.ZERO : headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight == null ? FU.ZERO : footerHeight;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean b) {
        this.horizontalCenterOnPage = b;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean b) {
        this.verticalCenterOnPage = b;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public boolean isPrintBackground() {
        return printBackground;
    }

    public void setPrintBackground(boolean printBackground) {
        this.printBackground = printBackground;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", 0));
            footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", 0));
            horizontalCenterOnPage = reader.getAttrAsBoolean("isHorizontalCenterOnPage", false);
            verticalCenterOnPage = reader.getAttrAsBoolean("isVerticalCenterOnPage", false);
            printBackground = reader.getAttrAsBoolean("printBackground", false);
            pageOrder = reader.getAttrAsInt("pageOrder", 0);
            shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", 0);
            String frozen = reader.getAttrAsString("writeFrozenColumnRow", null);
            writeFrozenColumnRow = frozen == null ? null : ColumnRow.valueOf(frozen);
            return;
        }
        if ("PaperSetting".equals(reader.getTagName())) {
            PaperSetting ps = new PaperSetting();
            reader.readXMLObject(ps);
            paperSetting = ps;
        } else if ("Background".equals(reader.getTagName())) {
            background = BaseXMLUtils.readBackground(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("ReportSettings").attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU());
        if (horizontalCenterOnPage) {
            writer.attr("isHorizontalCenterOnPage", true);
        }
        if (verticalCenterOnPage) {
            writer.attr("isVerticalCenterOnPage", true);
        }
        if (printBackground) {
            writer.attr("printBackground", true);
        }
        if (pageOrder != 0) {
            writer.attr("pageOrder", pageOrder);
        }
        if (shrinkToFitMode != 0) {
            writer.attr("shrinkToFitMode", shrinkToFitMode);
        }
        if (writeFrozenColumnRow != null) {
            writer.attr("writeFrozenColumnRow", writeFrozenColumnRow.toString());
        }
        if (paperSetting instanceof XMLable) {
            ((XMLable) paperSetting).writeXML(writer);
        }
        BaseXMLUtils.writeBackground(writer, background);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportSettings s = (ReportSettings) super.clone();
        if (paperSetting != null) {
            s.paperSetting = (PaperSettingProvider) paperSetting.clone();
        }
        return s;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportSettings)) {
            return false;
        }
        ReportSettings o = (ReportSettings) obj;
        return ComparatorUtils.equals(paperSetting, o.paperSetting) && ComparatorUtils.equals(headerHeight, o.headerHeight)
                && ComparatorUtils.equals(footerHeight, o.footerHeight) && horizontalCenterOnPage == o.horizontalCenterOnPage
                && verticalCenterOnPage == o.verticalCenterOnPage && printBackground == o.printBackground
                && pageOrder == o.pageOrder && shrinkToFitMode == o.shrinkToFitMode
                && ComparatorUtils.equals(background, o.background)
                && ComparatorUtils.equals(writeFrozenColumnRow, o.writeFrozenColumnRow);
    }

    public int hashCode() {
        return pageOrder;
    }
}
