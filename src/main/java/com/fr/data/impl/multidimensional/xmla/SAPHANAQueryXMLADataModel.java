/*
 * Provides an XMLA data model for a SAP HANA source. It runs the given MDX through the inherited
 * query methods. Every initData call is gated by a HANA license check that is computed once, when
 * the class loads. When it names the row-axis columns, it shortens level names of three or more
 * dot-separated parts to their first two parts.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import org.olap4j.CellSet;
import org.olap4j.Position;

/**
 * 创建以SAPHANA数据库为数据源的多维度数据集
 * 
 * 
 */
public class SAPHANAQueryXMLADataModel extends XMLADataModel {

    public SAPHANAQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdx) {
        super(connectionName, mdxStatement, isCustomMdx);
    }

    /**
     * Clearing the cached values makes the next initData run the query again.
     */
    public void release() throws Exception {
        if (this.getValueList() != null) {
            clearValueList();
        }
        
    }
    
    /**
     * The static block below overwrites this initial value once, at class load.
     */
    private static boolean supportHana = true;
    static{
     supportHana = VT4FR.isLicAvailable(StableUtils.getBytes())
     && VT4FR.HANA.support();
    }
    
    
    
    /**
     * A missing license throws before any query is run. A non-empty cached value list is reused,
     * so the query runs only when the cache is empty.
     */
    protected void initData() {
        if(!supportHana){
            
            throw new RegistEditionException(VT4FR.HANA);
        }
        if (!getValueList().isEmpty()) {
            return;
        }
        queryValueList();
    }
 

    /**
     * In olap4j the axis at index 1 is the rows axis.
     */
    private int axisRows = 1;

    /**
     * 得到预览列的维度名列表
     * 
     * @param set
     *            cell的集合
     * @param previewCount
     *            维度数量
     * @return 返回维度名列表
     */
    protected String[] getRowAxeNames(CellSet set, int previewCount) {
        // Only the first position on the rows axis is read, and its i-th member gives the name of
        // the i-th column. previewCount must not exceed that position's member count.
        Position column = set.getAxes().get(axisRows).getPositions().get(0);
        String[] filedNmae = new String[previewCount];
        for (int i = 0; i < previewCount; i++) {
            StringBuilder sb = new StringBuilder();
            String levelNmae = column.getMembers().get(i).getLevel().getName();
            String[] nameArr = levelNmae.split("\\.");
            // For example, "Sales.Region.East" becomes "Sales.Region", while "Sales.Region" stays
            // unchanged.
            if (nameArr.length < 3) {
                filedNmae[i] = sb.append(levelNmae).toString();
            } else {
                filedNmae[i] = sb.append(nameArr[0]).append(".").append(nameArr[1]).toString();
            }
        }
        return filedNmae;
    }

    /**
     * Uses the same shortening rule as getRowAxeNames, applied to a single name.
     */
    protected String getDimensionName(String dimName) {
        StringBuilder sb = new StringBuilder();
        String[] names = dimName.split("\\.");
        if (names.length < 3) {
            return dimName;
        } else {
            return sb.append(names[0]).append(".").append(names[1]).toString();
        }

    }
}
