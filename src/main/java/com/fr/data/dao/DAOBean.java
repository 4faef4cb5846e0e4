package com.fr.data.dao;

import java.io.Serializable;

/**
 * Base of the persisted beans: a long id (negative until saved) plus equality of the other
 * properties given by the subclass.
 */
public abstract class DAOBean implements Serializable, Cloneable {

    /**
     * Fixed so the serialized form stays readable as long as the fields do not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 marks an unsaved bean; DAOSession.save generates a key for an id of 0 or less when the
     * key column is self-increasing.
     */
    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Whether the properties other than the id equal those of obj.
     */
    public abstract boolean equals4Properties(Object obj);

    /**
     * Equal when of the same class, with the same id and equal properties.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass bean never equals a parent-class bean with the
        // same id.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return ((DAOBean) obj).id == id && equals4Properties(obj);
    }

    /**
     * Only the id is hashed (equal beans share their id), so subclasses may call super.hashCode()
     * from their own property hashes.
     */
    public int hashCode() {
        // Folds the two 32-bit halves together; id 5 gives 5, id -1 gives 0.
        return (int) (id ^ (id >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
