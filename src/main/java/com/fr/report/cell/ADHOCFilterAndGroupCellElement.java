package com.fr.report.cell;

import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.RecordGrouper;

/**
 * The cell of an ad hoc field: a data column of the report's data set that expands down
 * (or across), grouped by the field's grouper and filtered by the field's filter.
 */
public class ADHOCFilterAndGroupCellElement extends ADHOCCellElement {

    private static final long serialVersionUID = 1L;

    public ADHOCFilterAndGroupCellElement() {
    }

    /**
     * A new cell reads columnName and expands top to bottom. The data set and the grouper are set
     * afterwards through setDSName and setGrouper.
     */
    public ADHOCFilterAndGroupCellElement(int column, int row, String columnName) {
        super(column, row);
        DSColumn ds = new DSColumn();
        ds.setColumnName(columnName);
        setValue(ds);
        CellExpandAttr attr = new CellExpandAttr();
        // The default is down; setExpandDirection changes it later.
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        setCellExpandAttr(attr);
    }

    /**
     * The data column the cell shows; null when its value was replaced by something else.
     */
    public DSColumn getDSColumn() {
        // The instanceof check guards the cast, so a replaced value gives null instead of a
        // ClassCastException.
        return getValue() instanceof DSColumn ? (DSColumn) getValue() : null;
    }

    public String getColumnName() {
        return getDSColumn() == null ? null : getDSColumn().getColumnName();
    }

    /**
     * The name of the data set (in the book or on the server) the column is read from.
     */
    public void setDSName(String dsName) {
        // Does nothing when the value is no longer a DSColumn; the same holds for setGrouper.
        if (getDSColumn() != null) {
            getDSColumn().setDSName(dsName);
        }
    }

    public void setGrouper(RecordGrouper grouper) {
        if (getDSColumn() != null) {
            getDSColumn().setGrouper(grouper);
        }
    }

    /**
     * CellExpandAttr.TOP_TO_BOTTOM, LEFT_TO_RIGHT or NONE.
     */
    public void setExpandDirection(byte direction) {
        CellExpandAttr attr = getCellExpandAttr();
        // When the cell has no expand attribute yet, one is made and set before the direction is
        // put on it.
        if (attr == null) {
            attr = new CellExpandAttr();
            setCellExpandAttr(attr);
        }
        attr.setDirection(direction);
    }
}
