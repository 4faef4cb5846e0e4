/*
 * Lists every function reported by VT4FR as a table data set with three columns: name, support
 * flag and marker. The constructor walks the function iterator once and copies each entry into an
 * array. The object then serves as its own DataModel, so every read reflects the functions as they
 * were at construction.
 */
package com.fr.web.console;

import com.fr.data.AbstractParameterTableData;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

public class FunctionListTableData extends AbstractParameterTableData implements DataModel {
	
	private static final class FunctionAndSupport{
		String name;
		boolean support;
		BigInteger marker;
	}
	
	/**
	 * Copies the three values out of the function, so later reads only touch these fields.
	 */
	private static FunctionAndSupport toFunctionAndSupport(VT4FR.FUNC func){
		FunctionAndSupport fas = new FunctionAndSupport();
		fas.name = func.toString();
		fas.support = func.support();
		fas.marker = func.marker();
		
		return fas;
	}
	
	private FunctionAndSupport[] datas;
	private String[] names = {"name", "support", "value"};
	
	public FunctionListTableData() {
		super();
		ArrayList<FunctionAndSupport> fasList = new ArrayList<FunctionAndSupport>();
		for(Iterator it = VT4FR.getAllFunctionIterator(); it.hasNext(); ) {
			VT4FR.FUNC func = (VT4FR.FUNC)it.next();
			fasList.add(toFunctionAndSupport(func));
		}
		datas = fasList.toArray(new FunctionAndSupport[fasList.size()]);
	}
	
	/**
	 * Ignores the calculator and returns this same instance, so parameters never change the rows.
	 */
	public DataModel createDataModel(Calculator calculator) {
		return this;
	}

	public int getColumnCount() throws TableDataException {
		return names.length;
	}

	public String getColumnName(int column) throws TableDataException {
		return names[column];
	}

	public int getRowCount() throws TableDataException {
		return datas.length;
	}

	public Object getValueAt(int row, int column) throws TableDataException {
		FunctionAndSupport fas = datas[row];
		if(column == 0)
			return fas.name;
		else if(column == 1)
			return fas.support;
		// Any column other than 0 or 1, not only 2, yields the marker.
		return fas.marker;
	}

	public boolean hasRow(int row) throws TableDataException {
		return datas.length>row && row>=0;
	}

	public void release() throws Exception {
		
	}
}
