/*
 * Maps an entity class to a database table through an array of field-to-column mappers, optional
 * groups of column names that form unique keys, and an optional init job. Every constructor with a
 * class and table ends in the five-argument (clazz, table, fieldMappers, uniqueColumns, job) one;
 * when no table is given, its name is PREFIX_NAME joined to
 * DAOUtils.getClassNameWithOutPath(clazz). The lookups scan fieldMappers in order and return the
 * first match or null. applyNoCheckTableObjectCase gives a shallow clone with checkTable off,
 * which shares the table, mapper array and uniqueColumns with the original.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dml.Table;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;

import java.util.ArrayList;
import java.util.List;

public class ObjectTableMapper implements Cloneable{

	public static final String PREFIX_NAME = "FR_T_";
	
	//mapper对应的数据库表
	protected Table table;

	//mapper对应的实体Column对象
	protected FieldColumnMapper[] fieldMappers;

	//对应的实体类
	protected Class clazz;
	
	//唯一的字段映射,
	protected String[][] uniqueColumns;
	
	//数据库初始化的任务,假如不为空,表相应的实体类与主表初始化的时候有相应的初始化任务。
	protected DataInitJob job = null; 
	
	//假如改值为disable,当用该ObjectTableMapper 进行操作的时候就不进行表结构的检测,以缓解iterator 的检测问题
	protected boolean checkTable = true;
	/**
	 * Defaults to 1 and is changed only by the two constructors that take an int level.
	 */
	protected int checkTableExistLevel = 1;
	
	public ObjectTableMapper(){}
	
	public ObjectTableMapper(Table table, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns){
		// Leaves clazz and job null and uses the given table as is.
		this(null, table, fieldMappers, uniqueColumns, null);
	}
	
	//默认的表为前缀加上去掉包名后的类名
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fieldMappers){
		this(clazz, fieldMappers, (String[][]) null);
	}
	
	//默认的表为前缀加上去掉包名后的类名
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns){
		this(clazz, fieldMappers, uniqueColumns, null);
	}
	
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, DataInitJob job){
		// The table name is derived from the class, e.g. if DAOUtils.getClassNameWithOutPath
		// yields "User" the table is "FR_T_User".
		this(clazz, new Table(PREFIX_NAME + DAOUtils.getClassNameWithOutPath(clazz)), fieldMappers, uniqueColumns, job);
	}
		
	public ObjectTableMapper(Table table, Class clazz, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, DataInitJob job){
		// Only swaps the first two arguments before delegating.
		this(clazz, table, fieldMappers, uniqueColumns, job);
	}
	
	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldMappers){
		this(clazz, table, fieldMappers, (String[][]) null, null);
	}	
	
	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, DataInitJob job){
		setObjectClass(clazz);
		setTable(table);		
		setFieldColumnMappers(fieldMappers);
		// The arrays and the job are kept by reference, not copied, so later changes by the caller
		// show through.
		this.uniqueColumns = uniqueColumns;
		this.job = job;
	}
	
	public ObjectTableMapper(Class clazz, Table table, FieldColumnMapper[] fieldMappers, int checkTableExistLevel){
		// Goes through the three-argument form, so uniqueColumns and job stay null.
		this(clazz, table, fieldMappers);
		this.checkTableExistLevel = checkTableExistLevel;
	}
	
	public ObjectTableMapper(Class clazz, FieldColumnMapper[] fieldMappers, String[][] uniqueColumns, int checkTableExistLevel){
		// Uses the class-derived table name, and job stays null.
		this(clazz, fieldMappers, uniqueColumns);
		this.checkTableExistLevel = checkTableExistLevel;
	}
	
	public void setTable(Table table){
		this.table = table;
	}

	public Table getTable(){
		return table;
	}

	public void setFieldColumnMappers(FieldColumnMapper[] fieldMappers){
		this.fieldMappers = fieldMappers;
	}
	
	public FieldColumnMapper[] getFieldColumnMappers(){
		return this.fieldMappers;
	}
	
	public void setObjectClass(Class clazz){
		this.clazz = clazz;
	}
	
	public Class getObjectClass(){
		return clazz;
	}
	
	public int getFieldColumnMapperCount(){
		// Throws a NullPointerException if fieldMappers was never set, e.g. after the no-argument
		// constructor.
		return fieldMappers.length;
	}
	
	public DataInitJob getDataInitJob(){
		return job;
	}
	
	public FieldColumnMapper getPrimaryKey(){
		// Returns the first mapper flagged as primary key; any later ones are ignored, and null
		// means the mapping has none.
		for(int i=0;i<fieldMappers.length;i++){
			if(fieldMappers[i].isPrimaryKey()){
				return fieldMappers[i];
			}
		}
		return null;
	}
	
	public UniqueKey[] getUniqueKeys(){
		// Returns null, not an empty array, when no unique columns were given.
		if(uniqueColumns == null){
			return null;
		}
		List list = new ArrayList();
		for(int i=0;i<uniqueColumns.length;i++){
			String[] unis = uniqueColumns[i];
			// Each non-null row becomes one UniqueKey and null rows are skipped, e.g. {{"a","b"},
			// null, {"c"}} gives two keys, the first over a and b, the second over c.
			if(unis != null){
				UniqueKey uniqueKey = new UniqueKey();
				for(int j=0;j<unis.length;j++){
					// A name that matches no mapper's column yields null here, and the next line
					// then throws a NullPointerException.
					FieldColumnMapper fcMapper = this.findFCMapperByColumnName(unis[j]);
					uniqueKey.addColumn(fcMapper.createTableColumn());
				}
				list.add(uniqueKey);
			}
		}
		// Keys keep the order of the non-null rows in uniqueColumns.
		return (UniqueKey[]) list.toArray(new UniqueKey[list.size()]);
	}
	
	/**
	 * 如果找不到，返回null
	 * @param column 表中的字段名
	 */
	public FieldColumnMapper findFCMapperByColumnName(String column){
		if(column == null){
			return null;
		}
		for(int i=0;i<fieldMappers.length;i++){
			// With duplicate column names, the earliest mapper in the array wins.
			if(ComparatorUtils.equals(column, fieldMappers[i].getColumnName())){
				return fieldMappers[i];
			}
		}
		return null;
	}
	
	/**
	 * 取字段名找对应的fieldMapper，如果没有找到，返回null
	 * @param name
	 * @return
	 */
	public FieldColumnMapper findFCMapperByFieldName(String name){
		if(name == null){
			return null;
		}
		for(int i=0;i<fieldMappers.length;i++){
			if(ComparatorUtils.equals(name, fieldMappers[i].getFieldName())){
				return fieldMappers[i];
			}
		}
		return null;
	}
	
	public String findColumnNameByFieldName(String name){
		FieldColumnMapper fieldMapper = this.findFCMapperByFieldName(name);
		// Null both when no mapper has this field name and when the matching mapper has a null
		// column name.
		return fieldMapper == null?null:fieldMapper.getColumnName();
	}
	
	public boolean shouleCheckTable(){
		return checkTable;
	}
	
	public ObjectTableMapper applyNoCheckTableObjectCase(){
		try {
			// The copy is shallow; only its checkTable flag differs, and this mapper keeps
			// checking tables.
			ObjectTableMapper noCheckMapper = (ObjectTableMapper)clone();
			noCheckMapper.checkTable = false;
			return noCheckMapper;
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
		// Callers get null only if cloning fails, after the error has been logged.
		return null;
	}
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}	
}
