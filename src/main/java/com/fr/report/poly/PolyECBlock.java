/*
 * A cell-based template block whose execution is done by a BoxSheetExecuter. It overrides clone to
 * return a PolyECBlock and narrows equality to PolyECBlock instances.
 */
package com.fr.report.poly;

import com.fr.report.core.A.BoxSheetExecuter;
import com.fr.report.core.block.BlockSequenceExecuter;
import com.fr.report.core.sheet.SheetExecuter;
import com.fr.report.report.TemplateReport;

import java.util.Map;

/**
 * 活动块
 */
public class PolyECBlock extends AbstractPolyECBlock {

    protected SheetExecuter createSheetExecuter(TemplateReport tr, AbstractPolyECBlock block, Map fm, BlockSequenceExecuter cursor) {
        return new BoxSheetExecuter(tr, this, fm, cursor);
    }

    public Object clone() throws CloneNotSupportedException {
        return (PolyECBlock) super.clone();
    }

    public boolean equals(Object obj) {
        // Equal only when the inherited comparison succeeds and obj is also a PolyECBlock.
        return super.equals(obj) && (obj instanceof PolyECBlock);
    }
}
