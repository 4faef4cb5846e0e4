package com.fr.report.core.engine;

/**
 * A node of the expansion tree of a calculated analysis sheet: a result cell and the cells it was
 * expanded under (its left parent for cells expanding down, its up parent for those across).
 */
public interface NodeElement {

    /**
     * Null when the copy has no left parent.
     */
    NodeElement getLeftNE();

    /**
     * Null when the copy has no up parent.
     */
    NodeElement getUpNE();
}
