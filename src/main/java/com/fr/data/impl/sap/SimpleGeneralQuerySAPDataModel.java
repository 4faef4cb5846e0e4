package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.general.GeneralUtils;
import com.fr.general.data.TableDataException;
import com.fr.stable.StableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 透明表的数据模型.
 *
 */
public class SimpleGeneralQuerySAPDataModel extends AbstractDataModel {
    private String connectionName = ""; //Sap数据源名称
    private String tableName = ""; //表名
	private String[] selectClaus; //选择语句
    private String[] whereClaus; //Where语句

    private List data = null;
    
    private static final int JDK5 = 5;

    /**
     * 透明表数据模型构造函数
     *
     * @param connectionName the name of the SAP connection
     * @param tableName the table name
     * @param selectClaus the array of the select clauses
     * @param whereClaus the array of the where clauses
     */
	public SimpleGeneralQuerySAPDataModel(String connectionName, String tableName,
			String[] selectClaus, String[] whereClaus) {
		this.connectionName = connectionName;
		this.tableName = tableName;
		this.selectClaus = selectClaus;
		this.whereClaus = whereClaus;
	}
    
    /** 
     * sap中，透明表的列数
     * @throws TableDataException
     * @return 数据列数.
     */
    public int getColumnCount() throws TableDataException {
        // Column count and names come from the select clauses only and never trigger a load from
        // SAP.
        return selectClaus == null ? 0 : selectClaus.length;
    }
    
    /** 
     * 透明表的列名
     * @param columnIndex 列索引
     * @throws TableDataException
     * @return 列名.
     */
    public String getColumnName(int columnIndex) throws TableDataException {
        return selectClaus == null ? null : selectClaus[columnIndex];
    }
    
    /**
     * 返回行数
     *
     * @throws TableDataException
     * @return 数据行数.
     */
    public int getRowCount() throws TableDataException {
        initData();
        
        return data.size();
    }

    /**
     * 返回单元格的值
     *
     * @param rowIndex      数据行索引
     * @param columnIndex   列索引
     * @throws TableDataException
     * @return 单元格的值.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
        throws TableDataException {
        initData();      
        // A negative column or missing row gives null; a column past the row's width still throws.
        return columnIndex < 0 ? null :
        	(hasRow(rowIndex) ? 
        	((Object[]) data.get(rowIndex))[columnIndex] : null);
    }

    /**
     * 从sap取数据
     *
     * @throws TableDataException
     */
    private void initData() throws TableDataException {
		// Rows load lazily on first access and then stay cached; release() sets data back to null
		// so the next access fetches again. A failed load leaves data as an empty list, so later
		// calls report zero rows rather than retrying.
		if (data == null) {
			data = new ArrayList();
			try {
				// Below major version 5 the call goes straight to SAPUtils; otherwise SAPUtilsJDK5
				// is reached by reflection, so this class never links to it directly. The method
				// is static, so the invoke target is only nominal.
				if (StableUtils.getMajorJavaVersion() < JDK5) {
					SAPUtils.getTransparentTable(connectionName, tableName,
							whereClaus, selectClaus, data);
				} else {
					Class eq = GeneralUtils
							.classForName("com.fr.data.impl.sap.SAPUtilsJDK5");
					eq
							.getMethod(
									"getTransparentTable",
									new Class[] { String.class, String.class,
											String[].class, String[].class,
											List.class })
							.invoke(
									eq,
									new Object[] { connectionName, tableName,
											whereClaus, selectClaus, data });
				}
			} catch (Exception e1) {
				// Every failure, reflective ones included, is rethrown as TableDataException with
				// the cause kept.
				throw new TableDataException(e1.getMessage(), e1);
			}
		}
	}

    /**
     * 释放data
     */
    public void release()
            throws Exception {
        if (data != null) {
            data.clear();
            data = null;
        }
    }
}
