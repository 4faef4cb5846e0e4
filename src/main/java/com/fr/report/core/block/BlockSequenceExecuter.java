package com.fr.report.core.block;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.poly.TemplateBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the blocks of a poly sheet one after the other, each through the executer its template
 * block makes, and keeps their results by block name.
 */
public class BlockSequenceExecuter {

    protected final PolyWorkSheet sheet;
    protected final Map parameters;
    private final Map<String, ResultBlock> results = new LinkedHashMap<String, ResultBlock>();
    /**
     * Set by executeBlocks while it runs, so block executers can ask which block is being
     * calculated. After the run it is left at the block count.
     */
    private int cursor = -1;

    public BlockSequenceExecuter(PolyWorkSheet sheet, Map parameters) {
        this.sheet = sheet;
        // A null map becomes an empty one, so the executers never get null parameters.
        this.parameters = parameters == null ? new HashMap() : parameters;
    }

    /**
     * The index of the block being calculated (-1 before the run).
     */
    public int getCursor() {
        return cursor;
    }

    /**
     * The calculated block of that name; null when it isn't calculated (yet).
     */
    public ResultBlock getResultBlock(String blockName) {
        return results.get(blockName);
    }

    /**
     * True when the blocks are calculated for the analysis (view) mode.
     */
    public boolean isViewMode() {
        return false;
    }

    /**
     * Calculates every block of the sheet in order; gives the results in the same order (a block
     * that gives nothing is left out).
     */
    protected ResultBlock[] executeBlocks() {
        // Results of an earlier run are dropped, so getResultBlock only answers for this run.
        results.clear();
        java.util.List<ResultBlock> list = new java.util.ArrayList<ResultBlock>();
        for (cursor = 0; cursor < sheet.getBlockCount(); cursor++) {
            TemplateBlock tb = sheet.getTemplateBlock(cursor);
            // An empty slot is skipped, but the cursor still counts it, so the cursor stays the
            // template index.
            if (tb == null) {
                continue;
            }
            ResultBlock rb = executeBlock(tb);
            if (rb != null) {
                list.add(rb);
                // Stored as each block finishes, so a later block can read an earlier one's result
                // by name. When two blocks share a name, the later result is kept.
                results.put(rb.getBlockName(), rb);
            }
        }
        return list.toArray(new ResultBlock[list.size()]);
    }

    /**
     * Calculates one block: a chart block gives its chart, a block of cells its calculated grid,
     * placed where the template block is.
     */
    protected ResultBlock executeBlock(TemplateBlock tb) {
        SheetExecuter se = tb.createExecuter(sheet, parameters, this);
        // A chart block makes its own result block; the rest of this method is for blocks of
        // cells.
        if (se instanceof ChartBlockExecuter) {
            return ((ChartBlockExecuter) se).executeBlock();
        }
        AbstractResECWorkSheet grid = se.executeSheet();
        ResultECBlock block = createResultECBlock();
        block.setContent(grid);
        block.setBlockName(tb.getBlockName());
        UnitRectangle r = tb.getBounds();
        // The result gets its own rectangle and, when cloning works, its own attribute object.
        // When the clone fails, the template's attribute object is shared.
        block.setBounds(r == null ? null : new UnitRectangle(r));
        try {
            block.setBlockAttr(tb.getBlockAttr() == null ? null : (PolyBlockAttr) tb.getBlockAttr().clone());
        } catch (CloneNotSupportedException e) {
            block.setBlockAttr(tb.getBlockAttr());
        }
        return block;
    }

    /**
     * The result block a block of cells is calculated into.
     */
    public ResultECBlock createResultECBlock() {
        // Overridden (PolyWorkSheetExecuter) to give the actor's result block.
        return new ResultECBlock();
    }

    /**
     * The result block of a chart drawn by the painter.
     */
    public ResultChartBlock createResultChartBlock(BaseChartPainter painter) {
        return new ResultChartBlock(painter);
    }
}
