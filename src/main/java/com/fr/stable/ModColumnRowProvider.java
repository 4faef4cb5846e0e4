package com.fr.stable;

/**
 * Moves cell references when rows or columns are inserted or removed: gives the new place of a cell.
 */
public interface ModColumnRowProvider {

    /**
     * Given a cell's place before the insertion or removal, returns its place after it.
     */
    ColumnRow mod_columnrow(ColumnRow columnRow);
}
