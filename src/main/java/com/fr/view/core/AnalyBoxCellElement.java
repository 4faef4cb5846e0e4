package com.fr.view.core;

import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.ParentElement;

/**
 * A cell of an analysis sheet as the analysis box factory makes it: a view cell that knows the
 * copies of its left and up parents (the view actor notes it as their son).
 */
public class AnalyBoxCellElement extends DefaultViewCellElement implements BoxCellElement {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: the parent links are not serialized and are null in a deserialized cell.
     */
    private transient ParentElement leftPE;
    private transient ParentElement upPE;

    public AnalyBoxCellElement() {
    }

    public AnalyBoxCellElement(int column, int row, int columnSpan, int rowSpan) {
        super(column, row, columnSpan, rowSpan, null);
    }

    public ParentElement getLeftPE() {
        return leftPE;
    }

    public void setLeftPE(ParentElement leftPE) {
        this.leftPE = leftPE;
    }

    public ParentElement getUpPE() {
        return upPE;
    }

    public void setUpPE(ParentElement upPE) {
        this.upPE = upPE;
    }
}
