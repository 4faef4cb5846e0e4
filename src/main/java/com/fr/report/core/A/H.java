package com.fr.report.core.A;

import com.fr.report.cell.CellElement;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.Map;

/**
 * The engine's sheet calculator (the name its callers use): calculates one template sheet with
 * parameters. Name spaces pushed on its calculator before the run are seen by the sheet's formulas.
 */
public class H extends SheetExecuter {

    /**
     * The calculator the sheet's formulas run in.
     */
    public Calculator calculator;

    private PageRWorkSheet result;

    public H(WorkSheet sheet, Map parameters) {
        super(sheet, sheet.getTemplateWorkBook(), parameters);
        this.calculator = getCalculator();
    }

    /**
     * Calculates a block of cells of a poly sheet over the sheet's data sets; the block is a view
     * block when the sequence running the sheet's blocks is the analysis one.
     */
    public H(TemplateReport tr, AbstractPolyECBlock block, Map parameters, BlockSequenceExecuter sequence) {
        super(block, tr.getTableDataSource(), parameters);
        this.calculator = getCalculator();
        setViewMode(sequence != null && sequence.isViewMode());
    }

    /**
     * Calculates the sheet (once) and gives it back.
     */
    public PageRWorkSheet execute() {
        if (result == null) {
            result = super.execute();
        }
        return result;
    }

    /**
     * Calculates the sheet for the actor and runs the job on each result row, top to bottom, with the
     * values of the row's cells by column.
     */
    public void A(Actor actor, w job) throws Exception {
        PageRWorkSheet sheet = execute();
        int columns = sheet.getColumnCount();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            Object[] values = new Object[columns];
            for (int c = 0; c < columns; c++) {
                CellElement ce = sheet.getCellElement(c, r);
                values[c] = ce == null ? null : ce.getShowValue();
            }
            job.doJob(values);
        }
    }
}
