package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ArrayPageSet;
import com.fr.page.ClippedPageProvider;
import com.fr.page.PageSetProvider;
import com.fr.page.PaginateUtils;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.block.Block;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.block.PolyWorkSheetExecuter;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.stable.ReportSettings;
import com.fr.stable.Actor;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A calculated poly sheet: the result blocks, laid out as the template placed them. Paged by
 * cutting the rectangle that holds the blocks into content boxes of the paper; each page shows the
 * pieces of the blocks that fall on it.
 */
public abstract class AbstractResPolyReport extends AbstractPolyReport implements ResultReport {

    /**
     * Transient fields are lost when the sheet is serialized. Afterwards template is null and
     * recalculate does nothing.
     */
    private transient ResultWorkBook resultWorkBook;
    // what the sheet was calculated from, to calculate it again
    private transient PolyWorkSheet template;
    private transient Actor actor;

    public ResultWorkBook getResultWorkBook() {
        return resultWorkBook;
    }

    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
    }

    public FineBook getBook() {
        return resultWorkBook;
    }

    public ResultBlock getResultBlock(int index) {
        Block b = getBlock(index);
        return b instanceof ResultBlock ? (ResultBlock) b : null;
    }

    public void addAnalyPolyBlock(AnalyPolyBlock analyPolyBlock) {
        addBlock(analyPolyBlock);
    }

    public AnalyPolyBlock getAnalyPolyBlock(int i) {
        // Throws ClassCastException when the block at i is not an AnalyPolyBlock; gives null out
        // of range.
        return (AnalyPolyBlock) getBlock(i);
    }

    /**
     * Keeps the template sheet and actor the sheet was calculated with.
     */
    public void setSource(PolyWorkSheet template, Actor actor) {
        this.template = template;
        this.actor = actor;
    }

    public void recalculate(Report parameterReport, Map params) {
        recalculate(parameterReport, params, false);
    }

    /**
     * Calculates the blocks again from the template with the parameters; gives back the new
     * blocks (none for a sheet that keeps no template).
     */
    public List recalculate(Report parameterReport, Map params, boolean isWriting) {
        List changed = new ArrayList();
        if (template == null) {
            return changed;
        }
        AbstractResPolyReport fresh = new PolyWorkSheetExecuter(template, params, actor).execute();
        // Every old block is replaced, and the returned list holds every new block.
        removeAllBlocks();
        for (int i = 0; i < fresh.getBlockCount(); i++) {
            addBlock(fresh.getBlock(i));
            changed.add(fresh.getBlock(i));
        }
        return changed;
    }

    // ---- pages ----

    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        ReportSettingsProvider settings = settingsOn(paperSetting);
        // At least 1 FU, so an empty content box cannot divide by zero.
        long pw = Math.max(1, PaginateUtils.getContentWidth(settings).toFU());
        long ph = Math.max(1, PaginateUtils.getContentHeight(settings).toFU());
        UnitRectangle all = getBounds();
        // Rounds up: width 250 with content width 100 gives 3 column pages. There is always at
        // least 1, even for an empty sheet.
        int columnPages = (int) Math.max(1, (all.width.toFU() + pw - 1) / pw);
        int rowPages = (int) Math.max(1, (all.height.toFU() + ph - 1) / ph);
        // Page order 1 is taken as across then down, with rows outer; any other value goes down
        // then across.
        boolean overThenDown = settings != null && settings.getPageOrder() == 1;
        List<ReportPageProvider> pages = new ArrayList<ReportPageProvider>();
        int outer = overThenDown ? rowPages : columnPages;
        int inner = overThenDown ? columnPages : rowPages;
        for (int o = 0; o < outer; o++) {
            for (int i = 0; i < inner; i++) {
                int rp = overThenDown ? o : i;
                int cp = overThenDown ? i : o;
                ClippedPageProvider[] pieces = pieces(settings, cp * pw, rp * ph, pw, ph);
                // Page areas with no piece of any block are left out, and numbering skips them.
                if (pieces.length > 0) {
                    pages.add(new PolyPage(this, settings, pieces));
                }
            }
        }
        // A sheet with no pieces still gets one empty page.
        if (pages.isEmpty()) {
            pages.add(new PolyPage(this, settings, new ClippedPageProvider[0]));
        }
        ReportPageProvider[] result = pages.toArray(new ReportPageProvider[pages.size()]);
        // Pages are numbered from 1, after empty areas are dropped.
        for (int i = 0; i < result.length; i++) {
            result[i].setCurrentPageNumber(i + 1);
            result[i].setTotalPages(result.length);
        }
        return new ArrayPageSet(result, true);
    }

    /**
     * The sheet's settings (the default ones when it has none) with the paper, when one is given.
     */
    private ReportSettingsProvider settingsOn(PaperSettingProvider paperSetting) {
        ReportSettingsProvider settings = ReportUtils.getReportSettings(this);
        if (paperSetting == null) {
            return settings;
        }
        ReportSettingsProvider copy;
        try {
            // A copy is made so the paper does not change the sheet's own settings. Without a
            // copy, default settings are used and only the paper carries over.
            copy = settings instanceof XMLable ? (ReportSettingsProvider) ((XMLable) settings).clone() : new ReportSettings();
        } catch (CloneNotSupportedException e) {
            copy = new ReportSettings();
        }
        copy.setPaperSetting(paperSetting);
        return copy;
    }

    /**
     * The pieces of the blocks inside the page rectangle (px, py, pw, ph), in FU.
     */
    private ClippedPageProvider[] pieces(ReportSettingsProvider settings, long px, long py, long pw, long ph) {
        List<ClippedPageProvider> list = new ArrayList<ClippedPageProvider>();
        PaperSettingProvider paper = settings == null ? null : settings.getPaperSetting();
        for (int i = 0; i < getBlockCount(); i++) {
            Block b = getBlock(i);
            UnitRectangle r = b.getBounds();
            if (r == null) {
                continue;
            }
            long bx = r.x.toFU();
            long by = r.y.toFU();
            // The overlap of page and block, in sheet FU. For example, page 100..200 and block 150
            // width 80 give 150..200.
            long x1 = Math.max(px, bx);
            long y1 = Math.max(py, by);
            long x2 = Math.min(px + pw, bx + r.width.toFU());
            long y2 = Math.min(py + ph, by + r.height.toFU());
            if (x2 <= x1 || y2 <= y1) {
                continue;
            }
            // local is relative to the block: 0..50 in the example. The offset is where it sits in
            // the page: 50.
            UnitRectangle local = new UnitRectangle(FU.getInstance(x1 - bx), FU.getInstance(y1 - by),
                    FU.getInstance(x2 - x1), FU.getInstance(y2 - y1));
            UNIT offsetX = FU.getInstance(x1 - px);
            UNIT offsetY = FU.getInstance(y1 - py);
            ClippedPageProvider piece = null;
            if (b instanceof ResultECBlock) {
                // x is the block's index in the sheet, and y is always 0.
                piece = new PolyECBlockPageGenerator(this, local, paper, offsetX, offsetY, i, 0).generatePage((ResultECBlock) b);
            } else if (b instanceof ResultChartBlock) {
                piece = new PolyChartBlockPageGenerator(this, local, paper, offsetX, offsetY, i, 0).generatePage((ResultChartBlock) b);
            }
            if (piece != null) {
                list.add(piece);
            }
        }
        return list.toArray(new ClippedPageProvider[list.size()]);
    }
}
