package com.fr.stable;

/**
 * A value that refers to cells, such as a formula naming A1 or B2:C4.
 */
public interface ColumnRowRelated {

    /** The cells the value refers to (none when it refers to none). */
    ColumnRow[] getRelatedColumnRows();
}
