package com.fr.data.impl.storeproc;

import com.fr.data.impl.EmbeddedTableData;
import com.fr.general.data.TableDataException;

import java.util.ArrayList;
import java.util.List;

/**
 *	内存缓存的存储过程数据模型
 *
 */
public final class MemCachedProcedureDataModel extends ProcedureDataModel {
	private List rowList;
	
	public MemCachedProcedureDataModel(List rowList, String[] columnName, String t) {
		super(columnName, t);
		this.rowList = rowList;
	}

	/**
	 * 是否包含某一行.
	 *
	 * @param rowIndex the row index
	 * @return true if exists the row.
	 */
	public boolean hasRow(int rowIndex) throws TableDataException {
		// Every read locks this instance, so it never runs while release() or another locked call
		// is using rowList.
		synchronized (this) {
			// Negative indexes are not rejected here; rowList.get then throws on them.
			return rowList.size() > rowIndex;
		}
	}
	
	/**
	 * 获取所有行的数量.
	 * 		
	 * @return the row count
	 */
	public int getRowCount() throws TableDataException {
		synchronized (this) {
			return rowList.size();
		}
	}
	
	/**
	 * 获取某一单元格对应的值.
	 * 
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 * @return the data content
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {

		synchronized (this) {
			// Rows from a run are Object[]; rows built by trans2Self are Lists.
			return hasRow(rowIndex)? (rowList.get(rowIndex) instanceof List ? ((List)rowList.get(rowIndex)).get(columnIndex) : ((Object[])rowList.get(rowIndex))[columnIndex]): null;	
		}
		
	}
	
	/**
	 * 释放data
	 */
	public void release() throws Exception {
		synchronized (this) {
			rowList.clear();
		}
		
	}

	/**
	 * 将数据模型转成EmbeddedTableData数据.
	 *
	 * @param data 要转换的数据
	 */
	@Override
	public void trans2TableData(EmbeddedTableData data) {
		// Hands over this model's own row list, not a copy, so later changes to either side are
		// visible to both.
		data.addColumnNameAndData(getColumnName(), this.rowList,  getName());
	}

	/**
	 * 从EmbeddedTableData转成自己的数据模型，设置相关内容.
	 * @param data		要转的数据
	 */
	@Override
	public void trans2Self(EmbeddedTableData data) {
		super.trans2Self(data);
		
		List rowList = new ArrayList();
		List dataList = data.getRowData();
		// The new list is assigned before filling, so readers can see a partly filled list; the
		// loop is not locked.
		this.rowList = rowList;// 转相应数据
		
		for (int i = 0; i < dataList.size(); i++) {
			List list = new ArrayList();
			rowList.add(list);
			List dataRow = (List)dataList.get(i);
			// A null source row becomes an empty row, so the row count still matches the source.
			if (dataRow != null) {
				for (int n = 0; n < dataRow.size(); n++) {
					list.add(dataRow.get(n));
				}
			}
		}
	}
}
