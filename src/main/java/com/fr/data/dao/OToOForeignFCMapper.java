package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * A column holding the id of one object of another mapped class; with cascadeDelete, deleting that
 * object deletes the rows that point at it.
 */
public class OToOForeignFCMapper extends AbstractFieldColumnMapper {

    private Class relatedClass;
    private boolean cascadeDelete;

    public OToOForeignFCMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull,
                               Class relatedClass, boolean cascadeDelete) {
        super(fieldName, sqlType, columnName, columnSize, allowNull);
        this.relatedClass = relatedClass;
        this.cascadeDelete = cascadeDelete;
    }

    public Class getRelatedClass() {
        return relatedClass;
    }

    public boolean isCascadeDelete() {
        return cascadeDelete;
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
     * Wraps the single related class in an array to match the form the relation mappers use.
     */
    public Class[] getIndirectRelatedClass() {
        return new Class[]{relatedClass};
    }

    /**
     * The column holds the related object's id, which is returned as read without loading the
     * object.
     */
    public Object value2Field(Object value, DAOSession daoSession) throws Exception {
        return value;
    }
}
