package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;

/**
 * Maps one field of an entity class to a table column (or, for relation mappers, to a relation
 * table).
 */
public interface FieldColumnMapper {

    /**
     * The name of the entity's field this mapper reads and writes.
     */
    String getFieldName();

    /**
     * The column name, or null when the mapper has no column in the entity's table.
     */
    String getColumnName();

    /**
     * The java.sql.Types type of the column.
     */
    int getSqlType();

    /**
     * The relation mappers and OToOForeignFCMapper always answer false here.
     */
    boolean isPrimaryKey();

    /**
     * True for OToOForeignFCMapper, whose column holds the id of another mapped class's object.
     */
    boolean isForeignKey();

    /**
     * True for relation mappers, whose values live in a relation table.
     */
    boolean isRelationSet();

    /**
     * The classes this mapper links the entity to, or null.
     */
    Class[] getIndirectRelatedClass();

    /**
     * The column for the entity's table, or null when there is none.
     */
    Column createTableColumn();

    /**
     * Converts a value read from the column into the field's value.
     */
    Object value2Field(Object value, DAOSession daoSession) throws Exception;

    /**
     * Converts a field's value into the value written to the column.
     */
    Object field2Value(Object fieldValue, DAOSession daoSession) throws Exception;
}
