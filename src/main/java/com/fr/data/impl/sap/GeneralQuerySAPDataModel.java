/*
 * Runs a general query, given as select, from and where clause arrays, over an SAP connection and
 * caches the result rows. The constructor derives display column names from the select entries,
 * stripping aliases and rewriting those entries in place. Rows are fetched on first access by
 * initData, through SAPUtils or a reflectively loaded SAPUtilsJDK5, and release discards them.
 */
package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GeneralQuerySAPDataModel extends AbstractDataModel {

	// 连接名
	private String connectionName;

	private String[] selectClausV6;
	
	private String[] fromClausV6;

	private String[] whereClausV6;

	private String[] colNames;

	private List data = null;

	private static final int JDK5 = 5;

	/**
	 * Length of " AS ", used to skip past it.
	 */
	private static final int FOUR = 4;

	public GeneralQuerySAPDataModel(String connectionName, String[] selectClausV6, String[] fromClausV6, String[] whereClausV6) {
		super();
		this.connectionName = connectionName;
		this.selectClausV6 = selectClausV6;
		this.fromClausV6 = fromClausV6;
		this.whereClausV6 = whereClausV6;
		dealColNames(this.selectClausV6);

	}

	/**
	 * 去掉列别名
	 * @param selectClausV6
	 */
	private void dealColNames(String[] selectClausV6) {
		// Each entry is handled in one of three ways. If it contains " AS " in any case, the alias
		// becomes the name and the entry keeps only what precedes it, so "MARA~MATNR AS mat" gives
		// "mat" and the entry becomes "MARA~MATNR". Otherwise, if it contains "~", the text after
		// the first "~" is the name, so "MARA~MATNR" gives "MATNR". Otherwise the entry itself is
		// the name. A null array throws NullPointerException.
		colNames = new String[selectClausV6.length];
		int len = -1;
		for (int i = 0; i < selectClausV6.length; i++) {
			String temp = selectClausV6[i].toUpperCase();
			// 有 AS 关键字的情况
			if ((len = temp.indexOf(" AS ")) > -1) {
				String first = selectClausV6[i].substring(len + FOUR).trim();
				colNames[i] = first;
				// This changes the caller's array, and the shortened entry is what initData sends.
				selectClausV6[i] = selectClausV6[i].substring(0, len).trim();
				continue;
			}
			// 不带AS
			if ((len = temp.indexOf("~")) > -1) {
				String first = selectClausV6[i].substring(len + 1).trim();
				colNames[i] = first;
			} else {
				colNames[i] = selectClausV6[i];
			}
		}
	}

	public int getColumnCount() throws TableDataException {
		return colNames == null ? 0 : colNames.length;
	}

	public String getColumnName(int columnIndex) throws TableDataException {
		return colNames == null ? null : colNames[columnIndex];
	}

	public int getRowCount() throws TableDataException {
		initData();
		return data.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex)
			throws TableDataException {
		initData();

		return columnIndex < 0 ? null :

		hasRow(rowIndex) ? ((Object[]) data.get(rowIndex))[columnIndex] : null;
	}

	private void initData() throws TableDataException {
		if (data == null) {
			// The list is set before the fetch, so a failure leaves an empty list and no retry.
			data = new ArrayList();
			try {
				if (StableUtils.getMajorJavaVersion() < JDK5){
					SAPUtils.extractTableData(connectionName, selectClausV6,
							fromClausV6, whereClausV6, data);
				} else {
					Class sapUtilsJDK5 = GeneralUtils.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
					Method getBapiTableData4DifferentJDK = sapUtilsJDK5.getMethod("extractTableData", new Class[]{ String.class, String[].class, String[].class, String[].class, List.class});
					getBapiTableData4DifferentJDK.invoke(sapUtilsJDK5, new Object[]{ connectionName, selectClausV6,
							fromClausV6, whereClausV6, data});
				}
			} catch (Exception e) {
				throw new TableDataException(e.getMessage(), e);
			}
		}
	}

	public void release() throws Exception {

		if (data != null) {
			data.clear();
			data = null;
		}
	}

}
