package com.fr.report.core.A;

/**
 * The box cells of a calculated sheet by place (what BoxSheetExecuter.getBoxCellGrid() gives): getCells() is the grid [row][column],
 * a cell that spans filling each place it covers.
 */
public class BoxCellGrid {

    private final BoxCellElement[][] cells;

    public BoxCellGrid(BoxCellElement[][] cells) {
        // Stored as given; getCells returns this same array.
        this.cells = cells;
    }

    public BoxCellElement[][] getCells() {
        return cells;
    }
}
