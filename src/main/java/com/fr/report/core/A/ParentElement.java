package com.fr.report.core.A;

/**
 * A calculated cell as the parent of other copies: where it sits and
 * its value.
 */
public interface ParentElement {

    /**
     * Together with getRow, the position of the calculated cell that parents the copies.
     */
    int getColumn();

    int getRow();

    Object getValue();
}
