package com.fr.report.core.A;

/**
 * A result cell made by a box factory: a copy of a template cell that
 * knows the copies of its left and up parents, and whose value the actor may set (a formula kept
 * with its relations in write and view mode).
 */
public interface BoxCellElement extends ParentElement {

    /**
     * Called by the executer after the factory has made the cell.
     */
    void setValue(Object value);

    /** The copy of the left parent this copy belongs to; null when it has none. */
    ParentElement getLeftPE();

    void setLeftPE(ParentElement leftPE);

    /** The copy of the up parent this copy belongs to; null when it has none. */
    ParentElement getUpPE();

    void setUpPE(ParentElement upPE);
}
