package com.fr.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;

/**
 * Base of data models that know their row count: a row exists when its index is below it.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean hasRow(int rowIndex) throws TableDataException {
        // Negative indexes never exist; an exception from getRowCount passes on to the caller.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }
}
