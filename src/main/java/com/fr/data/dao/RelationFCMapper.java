package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;

import java.sql.Types;

/**
 * Base of the relation mappers: links an entity to objects of other classes through a relation
 * table instead of a column of its own table.
 */
public abstract class RelationFCMapper extends AbstractFieldColumnMapper {

    private Class[] relatedClasses;

    protected RelationFCMapper(String fieldName, Class[] relatedClasses) {
        // The type is BIGINT, with no column name or size, and nulls are allowed. The mapper has
        // no column of its own, so createTableColumn gives null.
        super(fieldName, Types.BIGINT, null, null, true);
        this.relatedClasses = relatedClasses;
    }

    public Class[] getRelatedClasses() {
        return relatedClasses;
    }

    public boolean isPrimaryKey() {
        return false;
    }

    public boolean isForeignKey() {
        return false;
    }

    public boolean isRelationSet() {
        return true;
    }

    public Class[] getIndirectRelatedClass() {
        return relatedClasses;
    }

    /**
     * No column in the entity's own table.
     */
    public Column createTableColumn() {
        return null;
    }

    /**
     * Values pass through unchanged.
     */
    public Object value2Field(Object value, DAOSession daoSession) throws Exception {
        return value;
    }
}
