package com.fr.page;

import com.fr.stable.ColumnRow;

/**
 * The paging attributes of a sheet as the browser sees them.
 */
public interface ReportPageAttrProvider {

    /** The frozen cell of the sheet in the browser; null when nothing is frozen. */
    ColumnRow getFreezeColumnRow();
}
