package com.fr.fs.cache.tabledata;

import java.io.Serializable;

/**
 * Base of the rows the server-dataset user source keeps in the platform settings: an id.
 */
public class TableDataDAOBean implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 means the row has no id yet.
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * A shallow copy: mutable fields such as a Date are shared by the clone and the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
