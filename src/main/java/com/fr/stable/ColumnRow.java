package com.fr.stable;

import java.io.Serializable;

/**
 * A cell position: column and row from 0, written as a cell name such as "AB12" (column AB, row 12 from 1).
 */
public class ColumnRow implements Serializable, ColumnRowRelated {

    /** The position that names no cell (an unreadable name). */
    private static final ColumnRow ERROR = new ColumnRow(-1, -1);

    private static final int CACHE_COLUMNS = 32;
    private static final int CACHE_ROWS = 128;
    /**
     * Shared positions cover columns A to AF and rows 1 to 128.
     */
    private static final ColumnRow[] CACHE = new ColumnRow[CACHE_COLUMNS * CACHE_ROWS];

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /** The position of the column and row (both from 0); small positions are shared. */
    public static ColumnRow valueOf(int column, int row) {
        if (column >= 0 && column < CACHE_COLUMNS && row >= 0 && row < CACHE_ROWS) {
            // The slots are row by row: column 2, row 1 is slot 34.
            int i = row * CACHE_COLUMNS + column;
            ColumnRow cr = CACHE[i];
            // Slots are filled without a lock, so two threads may each make a position. equals
            // compares the fields, so either one serves.
            if (cr == null) {
                cr = new ColumnRow(column, row);
                CACHE[i] = cr;
            }
            return cr;
        }
        return new ColumnRow(column, row);
    }

    /**
     * The position of a cell name such as "A1" or "ab12" (letters then a row number from 1;
     * a '$' before either part is allowed); ERROR when the text is no cell name.
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return ERROR;
        }
        String s = name.trim();
        int i = 0;
        int n = s.length();
        if (i < n && s.charAt(i) == '$') {
            i++;
        }
        int column = 0;
        int start = i;
        // Only ASCII letters count, so "Ä1" is not a cell name.
        while (i < n && Character.isLetter(s.charAt(i)) && s.charAt(i) < 128) {
            // This is base 26 with no zero digit: "A" is 1, "Z" is 26, "AA" is 27. One is taken
            // off at the end.
            column = column * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            // The check stops before column * 26 can overflow an int.
            if (column > Integer.MAX_VALUE / 26) {
                return ERROR;
            }
            i++;
        }
        if (i == start) {
            return ERROR;
        }
        if (i < n && s.charAt(i) == '$') {
            i++;
        }
        // A row is required and may not start with 0, so "A", "A0" and "A01" are errors.
        if (i == n || s.charAt(i) == '0') {
            return ERROR;
        }
        int row = 0;
        for (; i < n; i++) {
            char c = s.charAt(i);
            // Signs, spaces or letters after the digits make an error. The limit keeps row * 10 +
            // 9 within an int.
            if (c < '0' || c > '9' || row > (Integer.MAX_VALUE - 9) / 10) {
                return ERROR;
            }
            row = row * 10 + (c - '0');
        }
        // Numbering moves from 1 to 0: "B3" and "$B$3" give column 1, row 2.
        return valueOf(column - 1, row - 1);
    }

    /** True when the position is not null and names a cell (column and row not negative). */
    public static boolean validate(ColumnRow cr) {
        return cr != null && cr.column >= 0 && cr.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /** The column's letters: 0 is "A", 25 "Z", 26 "AA". */
    private static String columnName(int column) {
        StringBuilder sb = new StringBuilder();
        // One is taken off before each letter because no letter stands for zero. Column 701 gives
        // "ZZ".
        for (int c = column + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }

    /** A position refers to itself. */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    /** The cell name as a formula reads it, e.g. "B3". */
    public String stateDescription() {
        return toString();
    }

    public boolean equals(Object o) {
        return o instanceof ColumnRow && ((ColumnRow) o).column == column && ((ColumnRow) o).row == row;
    }

    public int hashCode() {
        return column * 31 + row;
    }

    /** The cell name ("A1"), or "Error" for a position that names no cell. */
    public String toString() {
        return validate(this) ? columnName(column) + (row + 1) : "Error";
    }
}
