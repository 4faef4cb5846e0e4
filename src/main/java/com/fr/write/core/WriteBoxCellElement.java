package com.fr.write.core;

import com.fr.report.cell.DefaultWriteCellElement;
import com.fr.report.core.A.BoxCellElement;
import com.fr.report.core.A.ParentElement;

/**
 * A cell of a write sheet as the write box factory makes it: a write cell (editor, present,
 * deleted mark) that knows the copies of its left and up parents.
 */
public class WriteBoxCellElement extends DefaultWriteCellElement implements BoxCellElement {

    /**
     * leftPE and upPE are transient, so a deserialized cell has both null until the factory's
     * caller sets them again.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The left parent's copy; null until set.
     */
    private transient ParentElement leftPE;
    /**
     * The up parent's copy; null until set.
     */
    private transient ParentElement upPE;

    public WriteBoxCellElement() {
    }

    /**
     * The cell starts with no value (null); the template's value is not taken here.
     */
    public WriteBoxCellElement(int column, int row, int columnSpan, int rowSpan) {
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
