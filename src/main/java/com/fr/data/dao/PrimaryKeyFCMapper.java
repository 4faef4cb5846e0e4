/*
 * Maps a primary key field to its column: it reports itself as primary key, never foreign key or
 * relation set, and builds non-null primary key columns with the chosen self-increase flag.
 * Constructors chain to the six-argument one, and the field name defaults to the column name.
 * Values read back as BigInteger are narrowed to Long.
 */
package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

import java.math.BigInteger;

public class PrimaryKeyFCMapper extends AbstractFieldColumnMapper{

	private boolean selfIncrease = true;
	
	public PrimaryKeyFCMapper(String columnName, int dataType, ColumnSize cs){
		this(columnName, dataType, cs, true);
	}
	
	public PrimaryKeyFCMapper(String columnName, int dataType, ColumnSize cs, boolean selfIncrease){
		// Passes true for allowNull, but createTableColumn forces it to false anyway.
		this(columnName, dataType, cs, true, selfIncrease);
	}
	
	//主键字段，生成的Column中allowNull 为false;
	public PrimaryKeyFCMapper(String columnName, int dataType, ColumnSize cs, boolean allowNull, boolean column_self_increase){
		this(columnName, dataType, columnName, cs, allowNull, column_self_increase);
	}
	
	public PrimaryKeyFCMapper(String fieldName, int dataType, String columnName, ColumnSize cs, boolean allowNull, boolean column_self_increase){
		super(fieldName, dataType, columnName, cs, allowNull);
		this.selfIncrease = column_self_increase;
	}
	
	public Column createTableColumn() {
		Column column = super.createTableColumn();
		// Overrides whatever allowNull the parent column got from the constructor.
		column.setAllowNull(false);
		column.setPrimaryKey(true);
		column.setSelfIncrease(selfIncrease);
		return column;
	}
	
	public Class[] getIndirectRelatedClass() {
		return null;
	}

	public boolean isForeignKey() {
		return false;
	}

	public boolean isPrimaryKey() {
		return true;
	}

	public boolean isRelationSet() {
		return false;
	}
	
	/**
	 * 因为主键的类型基本上都是long 或者 Long 所以将BigInteger转化为Long
	 */
	public Object value2Field(Object value, DAOSession daoSession) throws Exception{
		// E.g. BigInteger 42 becomes Long 42; longValue keeps only the low 64 bits, so values
		// beyond the long range wrap. Other values pass through unchanged.
		return value instanceof BigInteger ? new Long(((BigInteger)value).longValue()) : value;
	}

}
