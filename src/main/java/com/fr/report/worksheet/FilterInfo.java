package com.fr.report.worksheet;

import com.fr.data.core.Compare;
import com.fr.stable.ColumnRow;

/**
 * The filter the analysis view set on a column (row) of a sheet: the template cell whose copies are
 * filtered and the comparison their values pass.
 */
public class FilterInfo {

    private final ColumnRow columnRow;
    private Compare compare;

    /**
     * The place is fixed for the life of the filter; only the comparison can be replaced through
     * setCompare.
     */
    public FilterInfo(ColumnRow columnRow, Compare compare) {
        this.columnRow = columnRow;
        this.compare = compare;
    }

    /**
     * The template place of the filtered cell.
     */
    public ColumnRow getColumnRow() {
        return columnRow;
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
