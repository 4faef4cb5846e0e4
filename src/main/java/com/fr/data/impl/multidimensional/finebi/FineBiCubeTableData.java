/*
 * Adds FineBI cube settings to the multidimensional table data and stores them under the
 * FINEBITableDataAttr XML tag. readXML restores the connection name, cube, selected measure and
 * dimension, query mode and an optional filter statement whose concrete class is named in the
 * "class" attribute. writeXML writes the same attributes after the parent's output.
 * createDataModel resolves the parameters against the calculator and passes the stored settings to
 * a FineBiCubeDataModel. The two flag methods mark the data as FineBI, not XMLA.
 */
package com.fr.data.impl.multidimensional.finebi;

import com.fr.base.Parameter;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.multidimensional.MultiDimensionTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class FineBiCubeTableData extends MultiDimensionTableData {
    private static final long serialVersionUID = 3613990513813670479L;

    public static final String FINEBI_TABLE_TAG = "FINEBITableDataAttr";
    
    /**
     * Stores the given array directly in the inherited parameters field.
     */
    public void setParams(Parameter[] params) {
        this.parameters = params;
    }
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // The parent reads its own nodes first; only a child node with this class's tag is handled
        // here.
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(FINEBI_TABLE_TAG, reader.getTagName())) {
                String tmpStr = null;
                // An attribute is applied only when it is present, so a missing attribute keeps
                // the current value.
                if ((tmpStr = reader.getAttrAsString("connectionName", null)) != null) {
                    setConnectionName(tmpStr);
                }
                if ((tmpStr = reader.getAttrAsString("cube", null)) != null) {
                    setCube(tmpStr);
                }
                if ((tmpStr = reader.getAttrAsString("selectMeasure", null)) != null) {
                    setSelectMeasure(tmpStr);
                }
                if ((tmpStr = reader.getAttrAsString("selectDimension", null)) != null) {
                    setSelectDimension(tmpStr);
                }
                if ((tmpStr = reader.getAttrAsString("queryMode", null)) != null) {
                    setQueryMode(tmpStr);
                }
                if((tmpStr = reader.getAttrAsString("class", null)) != null){
                	 XMLATreeNodeField filterStatement =  null;
                     
                	 try {
						// The filter is created by reflection from the stored class name through a
						// no-argument constructor and cast to XMLATreeNodeField. Any failure is
						// logged, and the filter then stays at its previous value.
						filterStatement = (XMLATreeNodeField) GeneralUtils.classForName(tmpStr).newInstance();
					} catch (Exception e) {
						FRLogger.getLogger().error(e.getMessage(),e);
					}
                     if (null!=filterStatement) {
                         // The filter reads its own nested content from the reader's current
                         // position, so it must be instantiated before this call.
                         reader.readXMLObject(filterStatement);
                         setFilterStatement(filterStatement);
                     }
                }
              
            }
        }

    }

    public void writeXML(XMLPrintWriter writer) {
    	super.writeXML(writer);
        writer.startTAG(FINEBI_TABLE_TAG);
        writer.attr("connectionName", this.getConnectionName());
        writer.attr("cube", this.getCube());
        writer.attr("selectMeasure", this.getSelectMeasure());
        writer.attr("selectDimension", this.getSelectDimension());
        writer.attr("queryMode", this.getQueryMode());
        // The class attribute must be written before the filter's own XML, because readXML needs
        // the class name to build the filter before it reads the filter's content.
        if (getFilterStatement()!= null) {
            writer.attr("class", getFilterStatement().getClass().getName());
            getFilterStatement().writeXML(writer);
        }
        writer.end();
    }
    
    
    @Override
	public DataModel createDataModel(Calculator calculator) {
    	
		// Parameters are resolved again on every call, so each data model sees the calculator's
		// current values.
		ParameterProvider[] pps = processParameters(calculator);
		return new FineBiCubeDataModel(getCube(), getSelectDimension(), getSelectMeasure(), getFilterStatement(), getConnectionName(),pps);
	}


	/**
	 * 是否为 XMLA 数据集
	 * @return 是则返回true
	 */
	public boolean isXMLAData() {
		return false;
	}


	/**
	 * 是否是FINEBI 数据
	 * @return 是则返回true
	 */
	public boolean isFineBIData() {
		return true;
	}
}
