package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * One cell named in a formula, such as A1.
 */
public class ColumnRowLiteral {
    private final ColumnRow columnRow;

    public ColumnRowLiteral(ColumnRow columnRow) {
        this.columnRow = columnRow;
    }

    public ColumnRow getTargetColumnRow() {
        return columnRow;
    }

    public String toString() {
        // The cell's name, as Expression.toString writes it back into formula text.
        return columnRow.toString();
    }
}
