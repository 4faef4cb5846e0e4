package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a plain field to a column, optionally through an FCValueMapper.
 */
public class CommonFieldColumnMapper extends AbstractFieldColumnMapper {

    private FCValueMapper valueMapper;

    /**
     * Allows null, and the column takes the field's name.
     */
    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize) {
        this(fieldName, sqlType, columnSize, true);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, ColumnSize columnSize, boolean allowNull) {
        this(fieldName, sqlType, fieldName, columnSize, allowNull);
    }

    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull) {
        this(fieldName, sqlType, columnName, columnSize, allowNull, null);
    }

    /**
     * With a null valueMapper, values pass through unchanged in both directions.
     */
    public CommonFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull, FCValueMapper valueMapper) {
        super(fieldName, sqlType, columnName, columnSize, allowNull);
        this.valueMapper = valueMapper;
    }

    /**
     * A plain column: never a key, never a relation, and no other class is reached through it.
     */
    public boolean isPrimaryKey() {
        return false;
    }

    public boolean isForeignKey() {
        return false;
    }

    public boolean isRelationSet() {
        return false;
    }

    public Class[] getIndirectRelatedClass() {
        return null;
    }

    public Object value2Field(Object value, DAOSession daoSession) throws Exception {
        // The session is not used here; only the value mapper, if any, converts.
        return valueMapper == null ? value : valueMapper.value2Field(value);
    }

    public Object field2Value(Object fieldValue, DAOSession daoSession) throws Exception {
        return valueMapper == null ? fieldValue : valueMapper.field2Value(fieldValue);
    }
}
