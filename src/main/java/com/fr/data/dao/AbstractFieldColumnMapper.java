package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Base of the field mappers: field name, SQL type, column name, size and whether null is allowed.
 */
public abstract class AbstractFieldColumnMapper implements FieldColumnMapper {

    protected String fieldName;
    protected int sqlType;
    protected String columnName;
    protected ColumnSize columnSize;
    protected boolean allowNull;

    public AbstractFieldColumnMapper(String fieldName, int sqlType, String columnName, ColumnSize columnSize, boolean allowNull) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.allowNull = allowNull;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getSqlType() {
        return sqlType;
    }

    /**
     * Only name, type, size and allowNull reach the column; key flags are not set here.
     */
    public Column createTableColumn() {
        Column column = new Column(columnName, sqlType, columnSize);
        column.setAllowNull(allowNull);
        return column;
    }

    /**
     * The field's value is written as it is.
     */
    public Object field2Value(Object fieldValue, DAOSession daoSession) throws Exception {
        // Subclasses override this to convert; the base passes the value through and does not use
        // the session.
        return fieldValue;
    }

    public abstract boolean isPrimaryKey();

    public abstract boolean isForeignKey();

    public abstract boolean isRelationSet();

    public abstract Class[] getIndirectRelatedClass();

    public abstract Object value2Field(Object value, DAOSession daoSession) throws Exception;
}
