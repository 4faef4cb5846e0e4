package com.fr.report.poly;

import com.fr.report.block.Block;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * A block of a template poly sheet: a grid of cells or a chart, calculated on its own.
 */
public interface TemplateBlock extends Block {

    /**
     * True for a block of cells, false for a chart block.
     */
    boolean isCells();

    /**
     * The executer that calculates the block of the sheet tr with the parameters fm, as the
     * cursor-th part of the sequence that runs the sheet's blocks.
     */
    SheetExecuter createExecuter(TemplateReport tr, Map fm, BlockSequenceExecuter cursor);

    Object clone() throws CloneNotSupportedException;
}
