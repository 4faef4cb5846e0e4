/*
 * Holds the settings for calling one SAP function and reading one of its returned tables: the
 * function name, the chosen table, input bindings in list1 and output columns in list2. readXML
 * and writeXML persist these settings, and clone deep-copies both lists. createDataModel resolves
 * the report parameters and gives each input the value of the parameter named by its corresPara.
 * It then hands that map, with the output column names, to a CustomFunctionSAPDataModel, which
 * makes the call.
 */
package com.fr.data.impl.sap;

import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 系统自定义函数相关的SAP表数据查询
 * 
 */
public class CustomFunctionSAPTableData extends SAPTableData {

	// 函数名
	private String bapiName;

	// 输入参数的值
	private String[] inputValue = null;

	// 选中的表
	private String choosedTable;
	
	// 变量
	private List list1 = new ArrayList();
	// 输出列
	private List list2 = new ArrayList();

	public CustomFunctionSAPTableData() {
	}
	
	/**
	 * 函数名
	 * 
	 * @return 函数名
	 */
	public String getBapiName() {
		return bapiName;
	}

	/**
	 * 指定函数名
	 * 
	 * @param bapiName
	 *            函数名
	 */
	public void setBapiName(String bapiName) {
		this.bapiName = bapiName;
	}

	/**
	 * 被选中的表
	 * 
	 * @return 表
	 */
	public String getChoosedTable() {
		return choosedTable;
	}

	/**
	 * 指定选择表
	 * 
	 * @param choosedTable
	 *            表
	 */
	public void setChoosedTable(String choosedTable) {
		this.choosedTable = choosedTable;
	}

	/**
	 * 查询输入列的个数
	 * 
	 * @return 输入列的个数
	 */
	public int getSAPInputCount() {
		return list1.size();
	}

	/**
	 * 查询输入列
	 * 
	 * @return 输入列
	 */
	public SAPInput[] getSAPInput() {
		// Returns a fresh array, but its elements are the stored SAPInput objects, so edits to
		// them change this table data.
		return (SAPInput[]) this.list1
				.toArray(new SAPInput[list1.size()]);
	}

	/**
	 * Builds a seven-slot row for one input: slots 0 to 5 copy its fields, and slot 6 gets the
	 * value of the first non-null parameter whose name equals corresPara. For example, with
	 * corresPara "p1" and parameters [null, p1=5], slot 6 is 5; with no match, slot 6 stays null.
	 * An index outside list1 throws IndexOutOfBoundsException.
	 */
	public Object[] getSAPInputConfig(int index) {
   		SAPInput sapInput = (SAPInput)list1.get(index);
  	
    	// 注意啊,SAP参数先取配置名才取配置值,并且在获取配置值时还要比较一下是否相等
    	Object[] paramEdit = new Object[7];
    	paramEdit[0] = sapInput.getNo();
    	paramEdit[1] = sapInput.getParaName();
    	paramEdit[2] = sapInput.getType();
    	paramEdit[3] = sapInput.getReturnName();
    	paramEdit[4] = sapInput.getDataType();
    	paramEdit[5] = sapInput.getCorresPara();
    	
    	if (!ArrayUtils.isEmpty(this.parameters)) {
        	for (int i = 0; i < this.parameters.length; i++) {
        		if (parameters[i] == null) {
        			continue;
        		}
        		if (ComparatorUtils.equals(paramEdit[5], parameters[i].getName())) {
                	paramEdit[6] = parameters[i].getValue();
                	return paramEdit;
                }
        	}
        } else {
        	paramEdit[6] = null;
        }
    	
    	return paramEdit;
	}
	
	public void setSAPInput(SAPInput[] sapInput) {
		// Replaces the whole list; the given objects are stored as they are, not copied.
		this.list1.clear();
		for (int i = 0; i < sapInput.length; i++) {
			this.list1.add(sapInput[i]);
		}
	}

	/**
	 * 查询输出列
	 * 
	 * @return 输出列
	 */
	public SAPOutput[] getSAPOutput() {
		return (SAPOutput[]) this.list2
				.toArray(new SAPOutput[list2.size()]);
	}

	public void setSAPOutput(SAPOutput[] sapOutput) {
		this.list2.clear();
		for (int i = 0; i < sapOutput.length; i++) {
			this.list2.add(sapOutput[i]);
		}
	}

    public DataModel createDataModel(Calculator cal) {
    	// Column order follows the order of list2.
    	String[] columnNames = new String[list2.size()];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = ((SAPOutput) list2.get(i)).getColName();
		}
		
		ParameterProvider[] parameterProviders = processParameters(cal);
		Map map = new HashMap();
		// If two parameters share a name, the later one wins in the map.
		for(int i = 0; i < parameterProviders.length; i++) {
			map.put(parameterProviders[i].getName(),parameterProviders[i].getValue());
		}

		Map inputMap = new HashMap();
		for (int i = 0; i < list1.size(); i++) {
			SAPInput sapInput = (SAPInput)list1.get(i);
			// An input whose corresPara matches no parameter is still passed, with a null value;
			// inputs with the same paraName keep only the last one.
			inputMap.put(sapInput.getParaName(), map.get(sapInput.getCorresPara()));
		}
		
		return new CustomFunctionSAPDataModel(connectionName, bapiName,
    			choosedTable, columnNames, inputMap);
    
    }

	public void readXML(XMLableReader reader) {
		super.readXML(reader);
		if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("CFSAPTableDataAttr")) {
                String att = null;
                // A missing attribute leaves the current value unchanged.
                if ((att = reader.getAttrAsString("bapiName", null)) != null) {
                    this.setBapiName(att);
                }
                if ((att = reader.getAttrAsString("choosedTable", null)) != null) {
                    this.setChoosedTable(att);
                }
            } else if ("SAPOutput".equals(tagName)) {
	        	// Input and output nodes are appended to list1 and list2 without clearing them
	        	// first, so reading into an instance that already has entries adds to those
	        	// entries.
	        	SAPOutput sapOutput = new SAPOutput();
            	sapOutput.readXML(reader);
            	list2.add(sapOutput);
        	} else if ("SAPInput".equals(tagName)){
        		SAPInput sapInput = new SAPInput();
        		sapInput.readXML(reader);
        		list1.add(sapInput);
        	}
        }
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);
		// The attribute element is always written, even when both values are null.
		writer.startTAG("CFSAPTableDataAttr");
        if (bapiName != null) {
            writer.attr("bapiName", this.getBapiName());
        }
        if (choosedTable != null) {
            writer.attr("choosedTable", this.getChoosedTable());
        }
        writer.end();
        
        for (int i = 0; i < list1.size(); i++) {
        	((SAPInput)list1.get(i)).writeXML(writer);
        }
 
        for (int i = 0; i < list2.size(); i++) {
        	((SAPOutput)list2.get(i)).writeXML(writer);
        }
	}

	public Object clone() throws CloneNotSupportedException {
	    // super.clone shares the lists, so they are replaced here with new lists of cloned
	    // entries; the strings can stay shared because they are immutable.
	    CustomFunctionSAPTableData clone = (CustomFunctionSAPTableData)super.clone();
	    if (inputValue != null) {
	    	clone.inputValue = new String[inputValue.length];
	    	for (int i = 0; i < inputValue.length; i++) {
	    		clone.inputValue[i] = this.inputValue[i];
	    	}
	    }
	    if (list1 != null) {
	    	clone.list1 = new ArrayList();
	    	for (int i = 0; i < list1.size(); i++) {
	    		clone.list1.add(((SAPInput)list1.get(i)).clone());
	    	}
	    }
	    if (list2 != null) {
	    	clone.list2 = new ArrayList();
	    	for (int i = 0; i < list2.size(); i++) {
	    		clone.list2.add(((SAPOutput)list2.get(i)).clone());
	    	}
	    }
	    return clone;
	}
}
