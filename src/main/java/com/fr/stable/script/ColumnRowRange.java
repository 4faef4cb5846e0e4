package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell (A1) or a block of cells (A1:B3) named in a formula; the name spaces resolve it to the cells' values.
 */
public class ColumnRowRange {
    private final ColumnRowLiteral from;
    private final ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * A single cell is a range whose to is null.
     */
    public static ColumnRowRange columnRow2Range(ColumnRow cr) {
        return new ColumnRowRange(new ColumnRowLiteral(cr), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    /**
     * The last cell of a block, null for a single cell.
     */
    public ColumnRowLiteral getTo() {
        return to;
    }

    public String toString() {
        // Written as A1 or A1:B3, the form the parser reads, so a moved formula parses again.
        return to == null ? from.toString() : from + ":" + to;
    }
}
