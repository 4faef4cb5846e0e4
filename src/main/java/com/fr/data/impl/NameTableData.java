/*
 * Resolves a data set by its name and hands work to it. createTableData looks the name up first in
 * the TableDataSource attached to the calculator, then clones it from the global
 * DatasourceManager, and caches the result in the transient _tableData field. createDataModel
 * tries a shared live model, then the resolved data set, then DataCoreUtils.getLiveDataModel with
 * the same name. When no data set resolves, getParameters falls back to a stored procedure's IN
 * parameters. Only the name takes part in equals and in the Name XML element, so the cache is
 * never persisted.
 */
package com.fr.data.impl;

import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.data.core.DataCoreUtils;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 命名的数据集
 */
public class NameTableData implements XMLable, TableData {
    private String name;
    /**
     * Filled by createTableData on the first successful lookup. Once it is non-null it is returned
     * on every later call, whatever calculator is passed. getTableData returns null until then.
     */
    private transient TableData _tableData;

    public NameTableData() {
    }

    /**
     * 调用之前需要检查name非null
     *
     * @param name 名字 != null
     */
    public NameTableData(String name) {
        this.name = name;
    }

    /**
     * 命名
     *
     * @return 名字
     */
    public String getName() {
        return name;
    }

    public TableData getTableData(){
    	return _tableData;
    }

    /**
     * Three fallbacks run in order, each only while the result is still null: a shared model keyed
     * by calculator and name (skipped for a null calculator), the model of the resolved data set,
     * and the live model for the name. The result can still be null.
     */
    public DataModel createDataModel(Calculator calculator) {
        DataModel dm = null;
    	if(calculator != null) {
        	dm = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(calculator, name);
    	}

        if(dm == null){
            // A RuntimeException from the global lookup propagates from here and skips the
            // stored-procedure fallback below.
            TableData tableData = createTableData(calculator);
            if(tableData != null){
                dm = tableData.createDataModel(calculator, name);
            }
        }
        if(dm == null){//找不到数据源的时候，寻找存储过程
        	dm = DataCoreUtils.getLiveDataModel(calculator, name);
        }

        return dm;
    }

    /**
     * The extra argument is ignored; both overloads resolve through the held name.
     */
    public DataModel createDataModel(Calculator calculator, String formulaName) {
        return this.createDataModel(calculator);
    }

    public DataModel createDataModel(Calculator calculator, int execWithOutCalculate) {
        return this.createDataModel(calculator);
    }

    /**
     * 先从计算器中的数据源查找，找不到再从全局数据源中克隆
     * @param calculator   计算器
     * @return TableData对象
     */
    public TableData createTableData(Calculator calculator){
        // With a null calculator the report-level lookup is skipped and only the global source is
        // consulted.
        if(_tableData == null && calculator != null) {
            TableDataSource source = (TableDataSource) calculator.getAttribute(TableDataSource.class);
            if(source != null) {
                _tableData = source.getTableData(name);
            }
        }
        // A null clone leaves the cache empty, so the next call retries. A thrown exception is
        // logged and rethrown unchecked.
        if(_tableData == null){
            DatasourceManager datasourceManager = DatasourceManager.getInstance();
            try{
            	_tableData = DataCoreUtils.getClonedTableData(datasourceManager, name);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        return _tableData;
    }

    /**
     * 获取参数，找不到数据集时取存储过程的输入参数
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        // The stored-procedure branch runs only when the lookup returns null without throwing. An
        // unknown procedure gives an empty array.
        TableData td = createTableData(calculator);
        if(td == null){
            StoreProcedure sp = DatasourceManager.getInstance().getProcedure(name);
            return sp == null ? (new ParameterProvider[0]) : sp.get_IN_Parameters();
        }else{
            return td.getParameters(calculator);
        }
    }

    /**
     * Object.clone copies field references, so the clone shares the cached _tableData instance
     * with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 比较两个对象
     *
     * @param obj 对象
     * @return 相等返回真
     */
    public boolean equals(Object obj) {
        // Only the names are compared; the cached data set plays no part.
        return obj instanceof NameTableData
               && ComparatorUtils.equals(this.name, ((NameTableData)obj).name);
    }

    /**
     * 读取 xml
     *
     * @param reader xml解析器
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Name".equals(tagName)) {
                String textValue = reader.getElementValue();
                // A null element value keeps the earlier name.
                if (textValue != null) {
                    this.name = textValue;
                }
            }
        }
    }

    /**
     * 输出name
     *
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Name").textNode(getName()).end();
    }

    @Override
    public String toString() {
        return "TableData[" + this.name + "]";
    }
}
