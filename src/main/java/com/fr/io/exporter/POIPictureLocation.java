package com.fr.io.exporter;

/**
 * Where a picture sits in a sheet: its first and last cell and the offsets inside them, as a POI client anchor takes them.
 */
public class POIPictureLocation {
    private int first_cell_x;
    private int first_cell_y;
    private int second_cell_x;
    private int second_cell_y;
    private short first_cell_col;
    private int first_cell_row;
    private short second_cell_col;
    private int second_cell_row;

    /**
     * The arguments are in the order of a POI client anchor: the offsets inside the cells first,
     * then the columns and rows. Columns are short, as the HSSF anchor takes them.
     */
    public POIPictureLocation(int dx1, int dy1, int dx2, int dy2, short col1, int row1, short col2, int row2) {
        this.first_cell_x = dx1;
        this.first_cell_y = dy1;
        this.second_cell_x = dx2;
        this.second_cell_y = dy2;
        this.first_cell_col = col1;
        this.first_cell_row = row1;
        this.second_cell_col = col2;
        this.second_cell_row = row2;
    }

    /**
     * The fields are set only by the constructor; there are no setters.
     */
    public int getFirst_cell_x() {
        return first_cell_x;
    }

    public int getFirst_cell_y() {
        return first_cell_y;
    }

    public int getSecond_cell_x() {
        return second_cell_x;
    }

    public int getSecond_cell_y() {
        return second_cell_y;
    }

    public short getFirst_cell_col() {
        return first_cell_col;
    }

    public int getFirst_cell_row() {
        return first_cell_row;
    }

    public short getSecond_cell_col() {
        return second_cell_col;
    }

    public int getSecond_cell_row() {
        return second_cell_row;
    }
}
