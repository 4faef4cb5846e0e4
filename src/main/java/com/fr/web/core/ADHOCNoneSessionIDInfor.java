/*
 * Supplies session info for ad hoc design that has no template behind it, shared through a lazily
 * created instance. It reports a fixed title, an empty prefix, no table data source, no variables
 * and no exported image.
 */
package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.stable.script.CalculatorProvider;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * 专用于adhoc设计的sessionIDInfor
 */
public class ADHOCNoneSessionIDInfor extends SessionIDInfor {
	
	private static ADHOCNoneSessionIDInfor instance;
	
    public String getWebTitle() {
    	return "adhoc design";
    }
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static ADHOCNoneSessionIDInfor getInstance() {
		if (instance == null) {
			instance = new ADHOCNoneSessionIDInfor();
		}
		return instance;
	}

	public void release() {
		
	}

	@Override
	public TableDataSource getTableDataSource() {
		return null;
	}

	@Override
	protected Object resolveVariable(Object key, CalculatorProvider calculatorProvider) {
		return null;
	}

	@Override
	public File exportTemplateAsImage(HttpServletRequest request) {
		return null;
	}

	public String getDuarationPrefix() {
		return "";
	}
}
