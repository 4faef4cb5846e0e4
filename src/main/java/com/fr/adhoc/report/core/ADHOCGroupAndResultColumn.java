/*
 * Shared contract for columns that give a column name, a record grouper and a cell element at a
 * position. ADHOCColumn and ADHOCGroupColumn implement it, and JSON conversion comes from
 * JSONTransform.
 */
package com.fr.adhoc.report.core;

import com.fr.json.JSONTransform;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;
import com.fr.stable.ColumnRow;

public interface ADHOCGroupAndResultColumn extends JSONTransform {
    public String getColumnName();

    public RecordGrouper getGrouper();

    public ADHOCCellElement getADHOCCellElement(ColumnRow columnRow);
}
