package com.fr.view.core;

import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.core.A.A_2;
import com.fr.report.core.A.G;

/**
 * A cell of an analysis sheet as the analysis box factory makes it: a view cell that knows the
 * copies of its left and up parents (the view actor notes it as their son).
 */
public class AnalyBoxCellElement extends DefaultViewCellElement implements A_2 {

    private static final long serialVersionUID = 1L;

    private transient G leftPE;
    private transient G upPE;

    public AnalyBoxCellElement() {
    }

    public AnalyBoxCellElement(int column, int row, int columnSpan, int rowSpan) {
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
