package com.fr.data.core.db.tableObject;

import java.io.Serializable;

/**
 * The declared size of a table column (length of text, precision of numbers); 0 means none given.
 */
public class ColumnSize implements Serializable {

    private static final long serialVersionUID = 1L;

    private int size;

    public ColumnSize() {
        // No argument means no size given, the same as size 0.
        this(0);
    }

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
