package com.fr.report.core.A;

import com.fr.report.core.box.BoxElementBox;

/**
 * The box set of one template cell as the executer makes it: the boxes
 * of the cell's copies (getBoxes()) and the template cell's value.
 */
public abstract class BoxSet extends BoxElementBox {

    public BoxSet(int columnIndex, int rowIndex) {
        super(columnIndex, rowIndex);
    }

    /** The boxes of the cell's copies, in the order they were made; null when none. */
    public abstract CopyBox[] getBoxes();

    /** The value of the template cell (a data column, a formula, a plain value). */
    public abstract Object getCellValue();
}
