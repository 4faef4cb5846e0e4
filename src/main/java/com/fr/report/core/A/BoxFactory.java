package com.fr.report.core.A;

import com.fr.report.cell.TemplateCellElement;

/**
 * The box factory of an actor: makes the result cells (boxes) the sheet
 * executer lays out for that actor's mode, e.g. write cells carrying their editors.
 */
public interface BoxFactory {

    /**
     * A result cell for the copy of the template cell at the place, spanning so many columns and
     * rows; its value is set later by the executer.
     */
    BoxCellElement createBoxCE(TemplateCellElement template, int column, int row, int columnSpan, int rowSpan);

    /**
     * The box of one copy of a template cell in the cell's box set (BoxSheetExecuter.getBoxSets()); null: the mode keeps
     * no boxes.
     */
    default CopyBox createBE(BoxCellElement copy) {
        // With no boxes, getBoxSets still gives each template cell a box set, and its getBoxes is
        // null.
        return null;
    }
}
