/*
 * Lazily fetches the rows of one table returned by a remote SAP function call and serves them as a
 * row and column data model. Column names and the input map come in through the constructor. The
 * first getRowCount or getValueAt runs initData, which fills tableData through SAPUtils or, from
 * Java 5 on, a reflectively loaded SAPUtilsJDK5. release drops the cached rows so that the next
 * access fetches them again.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 调用远程函数返回的数据模型
 */
public class CustomFunctionSAPDataModel extends AbstractDataModel {

	// SAP连接名
	private String connectionName;

	// 函数名
	private String bapiName;

	// 返回的表名
	private String choosedTable;

	// 列名称数组
	private String[] columnNames;

	private Map inputs;

	private static final int JDK5 = 5;

	/**
	 * Null means the rows have not been fetched yet; after initData it holds Object[] rows whose
	 * positions follow columnNames.
	 */
	private List tableData = null;

	public CustomFunctionSAPDataModel(String connectionName, String bapiName,
			String choosedTable, String[] colunmNames, Map inputs) {
		super();
		this.connectionName = connectionName;
		this.bapiName = bapiName;
		this.choosedTable = choosedTable;
		this.columnNames = colunmNames;
		this.inputs = inputs;
	}

	public int getColumnCount() throws TableDataException {
		return columnNames == null ? 0 : columnNames.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return columnNames == null ? null : columnNames[columnIndex];
	}

	public int getRowCount() throws TableDataException {
		initData();
		return tableData.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		initData();

		// A negative column, or a row that hasRow rejects, gives null; a column past the end of
		// the row still throws.
		return columnIndex < 0 ? null :

		hasRow(rowIndex) ? ((Object[]) tableData.get(rowIndex))[columnIndex] : null;
	}

	private void initData() throws TableDataException {
		if (tableData == null) {
			// The list is assigned before the fetch, so if the fetch fails the empty list stays
			// and later calls report zero rows without retrying.
			tableData = new ArrayList();
			try {
				// A blank table name skips the call entirely and leaves zero rows.
				if (StringUtils.isNotBlank(choosedTable)) {

					if (StableUtils.getMajorJavaVersion() < JDK5) {
						SAPUtils.getBapiTableData4DifferentJDK(connectionName,
								bapiName, inputs, choosedTable, columnNames,
								null, tableData);
					} else {
						Class sapUtilsJDK5 = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
						Method getBapiTableData4DifferentJDK = sapUtilsJDK5.getMethod("getBapiTableData4DifferentJDK", new Class[]{ String.class, String.class, Map.class, String.class, String[].class, List.class, List.class});
						getBapiTableData4DifferentJDK.invoke(sapUtilsJDK5, new Object[]{connectionName,
								bapiName, inputs, choosedTable, columnNames,
								null, tableData});
					}
				}
			} catch (Exception e) {
				// Failures while loading the class, looking up or invoking the method, or in the
				// remote call itself all surface as TableDataException.
				throw new TableDataException(e.getMessage(), e);
			}
		}
	}

	public void release() throws Exception {
		if (tableData != null) {
			tableData.clear();
			tableData = null;
		}
	}
}
