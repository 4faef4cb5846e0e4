package com.fr.general.data.index;

import com.fr.general.data.DataModel;

/**
 * A data model that can find the rows holding a key in a column without scanning.
 */
public interface IndexDataModel extends DataModel {

    /**
     * The rows whose value in the column equals the key, in row order.
     */
    int[] getAllRowByKey(Object key, int columnIndex) throws IndexException;
}
