/*
 * Data model for SSAS over XMLA. It checks the SSAS license once per class load, and a query only
 * runs through initData when the license allows it. Query results are cached in the value list
 * until release clears them. Row axis names and dimension names are shortened to at most their
 * first three dot-separated segments of the member unique name.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;

import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.Position;
import org.olap4j.metadata.Member;

public class SSASQueryXMLADataModel extends XMLADataModel {
    /**
     * Index 1 into the cell set's axes is read as the row axis. Index 0 would be the column axis.
     */
    private int axisRows = 1;
    //是否有SSAS功能的授权
    private static boolean supportSsas = true;
    static {
        // Evaluated once when the class loads, so a license change takes effect only after a
        // reload.
        supportSsas = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.SSAS.support();
    }
    public SSASQueryXMLADataModel(String connectionName, String mdxStatement, boolean isCustomMdx) {
        super(connectionName, mdxStatement, isCustomMdx);
    }

    @Override
    public void release() throws Exception {
        if (this.getValueList() != null) {
            this.clearValueList();
        }

    }

    @Override
    protected void initData() {
        if (!supportSsas) {
            throw new RegistEditionException(VT4FR.SSAS);
        } else {
            // The query runs only while the value list is empty, so repeated initData calls reuse
            // the cached values until release clears them.
            if (this.getValueList().isEmpty()) {
                queryValueList();

            }
        }
    }

    @Override
    protected String[] getRowAxeNames(CellSet cset, int length) {
        CellSetAxis cellSetAxis = (CellSetAxis)cset.getAxes().get(this.axisRows);
        // Names come only from the first row position, with one member per row dimension, so
        // length must not exceed that position's member count.
        Position firstRow = (Position)cellSetAxis.getPositions().get(0);
        String[] rowNames = new String[length];

        for(int i = 0; i < length; ++i) {
            StringBuilder rowNameBuilder = new StringBuilder();
            Member rowMember = (Member)firstRow.getMembers().get(i);
            String name = rowMember.getUniqueName();
            // The split is on every dot, including dots inside brackets. "[Date].[Year].[2020]"
            // gives "[Date].[Year]", "[Date].[Cal].[Year].&[2020]" gives "[Date].[Cal].[Year]",
            // and a name with fewer than three parts is kept whole.
            String rowDm[]=name.split("\\.");
            if(rowDm.length<3){
                rowNames[i]=rowNameBuilder.append(name).toString();
            }else if(rowDm.length==3){
                rowNames[i]=rowNameBuilder.append(rowDm[0]+"."+rowDm[1]).toString();
            }else{
                rowNames[i]=rowNameBuilder.append(rowDm[0]+"."+rowDm[1]+"."+rowDm[2]).toString();
            }
        }
        return rowNames;
    }

	@Override
	protected String getDimensionName(String uniqueDmName){
        // Same three-segment rule as the row names, so names from both methods match for the same
        // member.
        StringBuilder dmNameBuilder = new StringBuilder();
        String rowDm[]=uniqueDmName.split("\\.");
        if(rowDm.length<3){
            return uniqueDmName;
        }else if(rowDm.length==3){
            return dmNameBuilder.append(rowDm[0]+"."+rowDm[1]).toString();
        }else{
            return dmNameBuilder.append(rowDm[0]+"."+rowDm[1]+"."+rowDm[2]).toString();
        }
    }
}
