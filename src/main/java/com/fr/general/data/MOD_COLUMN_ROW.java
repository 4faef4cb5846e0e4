package com.fr.general.data;

import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;

/**
 * An edit of a sheet's rows or columns (an insert or a removal) as it moves cell references:
 * formulas pass their references through mod_columnrow to follow the edit.
 */
public abstract class MOD_COLUMN_ROW implements ModColumnRowProvider {

    /** Where the reference is after the edit; null when the edit removed its cell. */
    public abstract ColumnRow mod_columnrow(ColumnRow columnRow);
}
