/*
 * Base table data that finds its data model by naming convention. When the object is built, it
 * takes the concrete subclass's simple name, appends "DataModel", and loads that class from the
 * com.fr.web.platform.dataModel package. Every createDataModel overload returns that one instance,
 * whatever the calculator, name or index. The class declares no parameters and reads or writes no
 * XML.
 */
package com.fr.web.platform.data;

import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.general.FRLogger;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class AbstractPlatformData implements TableData {
	private DataModel dataModel;
	
	
	public AbstractPlatformData(){
		// Runs in the base constructor, but getClass() already reports the runtime subclass, so
		// the name lookup uses the subclass's name.
		this.dataModel=createDataModel();
	}
	
	protected DataModel createDataModel() {
		try {
			// Splits on a literal dot and keeps the last part. For example,
			// com.fr.web.platform.data.MemoryInfor gives "MemoryInfor", so
			// com.fr.web.platform.dataModel.MemoryInforDataModel is instantiated.
			String[] str = getClass().getName().split("\\."+"");//类名按照'.'拆分为字符串数组
			//将该类的数据模型加载 并赋值给dataModel
			dataModel = (DataModel)Class.forName("com.fr.web.platform.dataModel."+str[str.length-1]+"DataModel").newInstance();
		} catch (ClassNotFoundException e) {
			//找不到类，DataModle设置为EMPTY_DATAMODEL
			dataModel =DataModel.EMPTY_DATAMODEL;
			FRLogger.getLogger().error(e.getMessage(),e);
		} catch (Exception e) {
			
		}
		return dataModel;
	}

	@Override
	public ParameterProvider[] getParameters(Calculator calculator) {
		// No parameters are offered.
		return new Parameter[0];
	}

	@Override
	public void readXML(XMLableReader reader) {
		
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		
	}

	@Override
	public DataModel createDataModel(Calculator cal) {
		// Returns the model built at construction, not a fresh one per call.
		return dataModel;
	}

	@Override
	public DataModel createDataModel(Calculator cal, String name) {
		return createDataModel(cal);
	}

	@Override
	public DataModel createDataModel(Calculator cal, int index) {
		return createDataModel(cal);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return null;
	}
}
