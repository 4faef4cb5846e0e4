package com.fr.fs.dao;

import com.fr.data.dao.DAOBean;

/**
 * A bean that stores itself on the platform database.
 */
public abstract class DaoObject extends DAOBean {

    private static final long serialVersionUID = 1L;

    public abstract void save();

    public abstract void update();

    public abstract void remove();

    /**
     * Hash of the properties other than the id.
     */
    protected int hashCode4Properties() {
        // Zero unless a subclass overrides it, so all such beans hash alike.
        return 0;
    }
}
