package com.fr.write.core;

import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.core.A.A_2;
import com.fr.report.core.A.G;

/**
 * A cell of a write sheet as the write box factory makes it: a write cell (editor, present,
 * deleted mark) that knows the copies of its left and up parents.
 */
public class WriteBoxCellElement extends DefaultWriteCellElement implements A_2 {

    private static final long serialVersionUID = 1L;

    private transient G leftPE;
    private transient G upPE;

    public WriteBoxCellElement() {
    }

    public WriteBoxCellElement(int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, null);
    }

    public G getLeftPE() {
        return leftPE;
    }

    public void setLeftPE(G leftPE) {
        this.leftPE = leftPE;
    }

    public G getUpPE() {
        return upPE;
    }

    public void setUpPE(G upPE) {
        this.upPE = upPE;
    }
}
