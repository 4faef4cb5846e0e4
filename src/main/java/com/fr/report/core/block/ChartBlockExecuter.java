package com.fr.report.core.block;

import com.fr.base.chart.BaseChartCollection;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyCoreUtils;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.unit.UnitRectangle;

import java.util.Map;

/**
 * Calculates a chart block of a poly sheet: the chart's data and formulas are calculated over the
 * sheet's data sets with the parameters (the block has no cells of its own), and drawn at the
 * block's size.
 */
public class ChartBlockExecuter extends SheetExecuter {

    /**
     * The resolution the block's size is turned into pixels at for the painter.
     */
    private static final int RESOLUTION = 96;

    private final PolyChartBlock block;
    private final BlockSequenceExecuter sequence;

    public ChartBlockExecuter(TemplateReport tr, PolyChartBlock block, Map fm, BlockSequenceExecuter sequence) {
        // An empty WorkSheet: the block has no cells, so only the calculator with the data sets
        // and parameters is used.
        super(new WorkSheet(), tr.getTableDataSource(), fm);
        this.block = block;
        this.sequence = sequence;
    }

    /**
     * The calculated chart block, placed where the template block is.
     */
    public ResultChartBlock executeBlock() {
        // Without a sequence this is a plain result block, otherwise the sequence's factory;
        // either way the painter is set below.
        ResultChartBlock result = sequence == null ? new ResultChartBlock() : sequence.createResultChartBlock(null);
        if (block.getBounds() == null) {
            // A block without bounds gets the default ones, written into the template block itself
            // before cloneWidthoutCC fills the result from it.
            block.setBounds(PolyCoreUtils.getDefaultBlockBounds());
        }
        try {
            block.cloneWidthoutCC(result);
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
        UnitRectangle r = result.getBounds();
        BaseChartCollection cc = block.getChartCollection();
        if (cc != null) {
            result.setChartPainter(cc.createChartPainterJustTableDataAndDealFormual(getCalculator(),
                    Math.max(1, r.width.toPixI(RESOLUTION)), Math.max(1, r.height.toPixI(RESOLUTION))));
        }
        return result;
    }
}
