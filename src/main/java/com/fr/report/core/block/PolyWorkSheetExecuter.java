package com.fr.report.core.block;

import com.fr.page.ReportPageAttrProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.ReportHF;
import com.fr.report.poly.AbstractResPolyReport;
import com.fr.report.poly.PagePolySheet;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultECBlock;
import com.fr.stable.AbstractActor;
import com.fr.stable.Actor;
import com.fr.stable.xml.XMLable;

import java.util.Map;

/**
 * Calculates a poly sheet: its blocks in order, then moves the result blocks so the gaps the
 * template leaves between blocks stay as they were (blocks that grew push the ones on their right
 * and below).
 */
public class PolyWorkSheetExecuter extends BlockSequenceExecuter {

    protected final Actor actor;

    public PolyWorkSheetExecuter(PolyWorkSheet sheet, Map parameters, Actor actor) {
        super(sheet, parameters);
        this.actor = actor;
    }

    /**
     * Order: the result sheet and its settings first, then the blocks are calculated and added,
     * then relayout moves them against the template's gaps, and the source is set last.
     */
    public AbstractResPolyReport execute() {
        AbstractResPolyReport result = createResultReport();
        copySettings(result);
        ResultBlock[] blocks = executeBlocks();
        for (int i = 0; i < blocks.length; i++) {
            result.addBlock(blocks[i]);
        }
        // Needs every result block added first, since a block that grew moves the ones right of
        // and below it.
        PolyCoreUtils.relayout(result, sheet);
        result.setSource(sheet, actor);
        return result;
    }

    /**
     * The calculated sheet the result blocks go into.
     */
    protected AbstractResPolyReport createResultReport() {
        return new PagePolySheet();
    }

    /**
     * The actor's result block of cells (the view actor's analysis block), else the page one.
     */
    public ResultECBlock createResultECBlock() {
        // Called by BlockSequenceExecuter.executeBlock for every block of cells.
        return actor instanceof AbstractActor ? ((AbstractActor) actor).createResultECBlock() : super.createResultECBlock();
    }

    private void copySettings(AbstractResPolyReport result) {
        try {
            ReportSettingsProvider rs = sheet.getReportSettings();
            // Settings and page attributes are cloned when they are XMLable, so the result sheet
            // gets its own objects; others are passed on as they are.
            result.setReportSettings(rs instanceof XMLable ? (ReportSettingsProvider) ((XMLable) rs).clone() : rs);
            ReportPageAttrProvider pa = sheet.getReportPageAttr();
            result.setReportPageAttr(pa instanceof XMLable ? (ReportPageAttrProvider) ((XMLable) pa).clone() : pa);
            int[] kinds = {ReportHF.DEFAULT_PAGE, ReportHF.FIRST_PAGE, ReportHF.LAST_PAGE, ReportHF.ODD_PAGE, ReportHF.EVEN_PAGE};
            for (int k = 0; k < kinds.length; k++) {
                // The default page's header is always copied. Another kind is copied only when it
                // is a different object from the default's, and headers that aren't ReportHF are
                // never copied. The footers below follow the same rule.
                if (sheet.getHeader(kinds[k]) instanceof ReportHF && (kinds[k] == ReportHF.DEFAULT_PAGE || sheet.getHeader(kinds[k]) != sheet.getHeader(ReportHF.DEFAULT_PAGE))) {
                    result.setHeader(kinds[k], (ReportHF) ((ReportHF) sheet.getHeader(kinds[k])).clone());
                }
                if (sheet.getFooter(kinds[k]) instanceof ReportHF && (kinds[k] == ReportHF.DEFAULT_PAGE || sheet.getFooter(kinds[k]) != sheet.getFooter(ReportHF.DEFAULT_PAGE))) {
                    result.setFooter(kinds[k], (ReportHF) ((ReportHF) sheet.getFooter(kinds[k])).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // A failing clone stops the calculation here, where SheetExecuter only logs it.
            throw new IllegalStateException(e);
        }
    }
}
