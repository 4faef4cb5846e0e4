package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A field holding an object of another mapped class, stored as that object's id: saving the owner
 * saves the object, loading the owner loads it, deleting the owner deletes it.
 */
public class CompatiableIDFCMapper extends AbstractFieldColumnMapper {

    private Class relatedClass;

    public CompatiableIDFCMapper(Class relatedClass, String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull) {
        super(fieldName, sqlType, columnName, columnSize, allowNull);
        this.relatedClass = relatedClass;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    public boolean isForeignKey() {
        return true;
    }

    public boolean isRelationSet() {
        return false;
    }

    /**
     * The one class this field reaches, as a one-element array.
     */
    public Class[] getIndirectRelatedClass() {
        return new Class[]{relatedClass};
    }

    /**
     * Loads the object with the stored id; null or a missing row gives null.
     */
    public Object value2Field(Object value, DAOSession daoSession) throws Exception {
        // A null or non-number column value gives null without touching the session.
        if (!(value instanceof Number)) {
            return null;
        }
        return daoSession.load(relatedClass, ((Number) value).longValue());
    }

    /**
     * Saves (or updates) the object and gives its id; an id given as a number is used as it is.
     */
    public Object field2Value(Object fieldValue, DAOSession daoSession) throws Exception {
        // A number is taken as an id already stored, so nothing is saved for it.
        if (fieldValue == null || fieldValue instanceof Number) {
            return fieldValue;
        }
        // The save runs before the id is read, so a new object has its id when it is read.
        daoSession.saveOrUpdate(fieldValue);
        return Long.valueOf(daoSession.getObjectId(fieldValue));
    }
}
