/*
 * A dictionary whose keys and values come from a data set, with the key and value column indexes
 * held by the superclass. When the data set is a NameTableData that resolves to a DBTableData,
 * asTableData renders the SQL template using the calculator plus a namespace of parameters the
 * calculator cannot evaluate, and it stores the rendered query. isShareAvailable allows sharing
 * only when a fresh rendering equals that stored query. getDependence gathers variable names from
 * the superclass and from the data set's parameters, or else from the SQL text. Reading XML
 * accepts one-based column indexes and a data set given either by name or inline.
 */
package com.fr.data.impl;

import com.fr.base.BaseScriptUtils;
import com.fr.base.ParameterHelper;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.TableData;
import com.fr.base.TemplateUtils;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据集字典
 */
public class TableDataDictionary extends FormulaDisplayDictionary {
    private TableData tableData;

    private transient List kvs;
    //上次取数的query，用于判断dict能否复用
    private transient String query;

    /**
     * 构造函数
     */
    public TableDataDictionary() {
        // Defaults are an empty data set, key column 0 and value column 1.
        this(TableData.EMPTY_TABLEDATA, 0, 1);
    }

    /**
     * 构造函数
     *
     * @param tableData 数据集
     * @param keyCol    关键字列
     * @param valueCol  值列
     */
    public TableDataDictionary(TableData tableData, int keyCol, int valueCol) {
        this.setTableData(tableData);
        this.setKeyColumnIndex(keyCol);
        this.setValueColumnIndex(valueCol);
    }

    /**
     * 设置数据集
     *
     * @param tableData 数据集
     */
    public void setTableData(TableData tableData) {
        this.tableData = tableData;
    }

    /**
     * 返回数据集
     *
     * @return 数据集
     */
    public TableData getTableData() {
        return this.tableData;
    }

    /**
     * 获得公式依赖的变量
     * @param ca 计算器对象，可为null
     *
     * @return 公式依赖的变量
     */
    public String[] getDependence(Calculator ca) {
        // Superclass names come first, and the data set's parameter names are appended after them,
        // skipping null entries and null names. If the data set reports no parameters and is a
        // named database data set, the result holds only the names parsed from its SQL. The
        // superclass names gathered so far are not included in that case.
        List dependence = new ArrayList();
        // 增加条件中的依赖
        String[] s = super.getDependence(ca);
        if (s != null) {
            for (int j = 0; j < s.length; j++) {
                dependence.add(s[j]);
            }
        }
        if (tableData != null) {
            ParameterProvider[] pps = tableData.getParameters(ca);
            if (pps == null || pps.length == 0) {
                if (isDBNameTableData(ca)) {
                    // The casts hold because isDBNameTableData has just filled the NameTableData
                    // cache with a DBTableData, which getTableData returns.
                    return BaseScriptUtils.getDependenceByParameter(ParameterHelper.analyze4Parameters(((DBTableData)(((NameTableData) getTableData()).getTableData())).getQuery(), true));
                }
            } else {
                for (int i = 0; i < pps.length; i++) {
                    ParameterProvider pp = pps[i];
                    if (pp != null && pp.getName() != null) {
                        dependence.add(pp.getName());
                    }
                }
            }
        }
        return (String[]) dependence.toArray(new String[0]);
    }

    /**
     * Resolves and caches the named data set as a side effect, and the casts elsewhere in this
     * class rely on that.
     */
    private boolean isDBNameTableData(Calculator calculator) {
        return getTableData() instanceof NameTableData && ((NameTableData) getTableData()).createTableData(calculator) instanceof DBTableData;
    }

    /**
     * 命名的数据库数据集按参数渲染SQL后生成新的DBTableData
     * @param ca 计算器对象
     * @return TableData对象
     */
    protected TableData asTableData(Calculator ca) {
        // The parameter namespace is pushed before rendering, so template references resolve to
        // the fallback values, and removed afterwards, leaving the calculator as it was. The
        // rendered SQL is stored in query for isShareAvailable. The new data set keeps the
        // original database and share flag. A data set that is not a named database data set is
        // returned unchanged.
        if (isDBNameTableData(ca)) {
            ParameterMapNameSpace pmns = getDBParameterNameSpace(ca);
            ca.pushNameSpace(pmns);
            DBTableData dbtd = (DBTableData)((NameTableData)getTableData()).getTableData();
            query = TemplateUtils.renderTpl(ca, dbtd.getQuery());
            DBTableData dbTableData = new DBTableData(dbtd.getDatabase(), query);
            ca.removeNameSpace(pmns);
            dbTableData.setShare(dbtd.isShare());
            return dbTableData;
        }
        return getTableData();
    }

    /**
     * Only named database data sets can share. The template is rendered again without the
     * namespace that asTableData pushes, then compared with the query stored by the last
     * asTableData call.
     */
    protected boolean isShareAvailable(Calculator ca) {
        if (super.isShareAvailable(ca) && isDBNameTableData(ca)) {
            DBTableData dbtd = (DBTableData)((NameTableData)getTableData()).getTableData();
            String nowQuery = TemplateUtils.renderTpl(ca, dbtd.getQuery());
            return ComparatorUtils.equals(query, nowQuery);
        } else {
            return false;
        }
    }

    /**
     * 含有数据库定义的数据字典预览计算时需要确定SQL语句中的哪些参数需要renders
     * 哪些参数需要作为参数传进DBTableData的execute方法
     * @param ca 用于计算公式或是SQL中是否存在参数
     * @return 确定了哪些参数需要参数替换其余的都renders
     */
    public ParameterMapNameSpace getDBParameterNameSpace(Calculator ca) {
        // Collects only the parameters that the calculator evaluates to null but that carry a
        // non-null stored value, so values the calculator already knows take precedence. Example:
        // with a (calculator gives 5) and b (no calculator value, stored 3), the map holds only
        // b=3. Evaluation errors are logged and that parameter is skipped.
        ParameterProvider[] pps = ((DBTableData)((NameTableData) getTableData()).getTableData()).getParameters(ca);
        Map map = new HashMap();
        for (int i = 0; i < pps.length; i++) {
            try {
                //不为空但是公式不存在的做为参数传进dbd
                if (StableUtils.isNull(ca.eval(pps[i].getName())) && !StableUtils.isNull(pps[i].getValue())) {
                   map.put(pps[i].getName(), pps[i].getValue());
                }
            } catch (UtilEvalError utilEvalError) {
                FRLogger.getLogger().error(utilEvalError.getMessage());
            }
        }
        return ParameterMapNameSpace.create(map);
    }

    /**
     * 数据集字典解析
     *
     * @param reader xml解析器
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own tags first. This method then handles attribute elements
        // under either the TableDataDictAttr or the TableDataMapAttr name.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("TableDataDictAttr".equals(tagName) || "TableDataMapAttr".equals(tagName)) {
                String attr;

                if ((attr = reader.getAttrAsString("keyColumnIndex", null)) != null) {
                    // XML indexes are one-based, so keyColumnIndex="1" becomes column 0.
                    // Non-numeric text throws NumberFormatException.
                    this.setKeyColumnIndex(Integer.parseInt(attr) - 1);
                }

                if ((attr = reader.getAttrAsString("valueColumnIndex", null)) != null) {
                    this.setValueColumnIndex(Integer.parseInt(attr) - 1);
                }

                if ((attr = reader.getAttrAsString("tableDataName", null)) != null) {
                    // Children are read after this, so an inline TableData element replaces the
                    // NameTableData built from this attribute.
                    this.setTableData(new NameTableData(attr));
                }

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("TableData".equals(reader.getTagName())) {
                                TableDataDictionary.this.setTableData(DataCoreXmlUtils.readXMLTableData(reader));
                            }

                            if ("Condition".equals(reader.getTagName())) {
                                // Assigns the inherited condition field directly.
                                TableDataDictionary.this.condition = DataCoreXmlUtils.readCondition(reader);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 数据集字典输出
     *
     * @param writer xml输出器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        // Only the data set is written inside TableDataDictAttr, through DataCoreXmlUtils.
        writer.startTAG("TableDataDictAttr");
        DataCoreXmlUtils.writeXMLTableData(writer, this.getTableData());

        writer.end();
    }

    /**
     * 打印出数据集字典的名字
     *
     * @return 数据集字典的名字
     */
    public String toString() {
        return "TableDataDict[" + this.getTableData() + "]";
    }

    /**
     * 数据集字典比较
     *
     * @return 是否相同
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TableDataDictionary)) {
            return false;
        }

        // Adds the data set to the superclass comparison. A NameTableData compares by name only.
        return super.equals(obj)
                && ComparatorUtils.equals(this.tableData, ((TableDataDictionary) obj).tableData);
    }

    /**
     * 克隆
     *
     * @return 克隆后的对象
     * @throws CloneNotSupportedException 克隆不支持
     */
    public Object clone() throws CloneNotSupportedException {
        // Adds no copying of its own beyond the superclass clone.
        return (TableDataDictionary) super.clone();
    }
}
