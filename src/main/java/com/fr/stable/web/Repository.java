/*
 * Gives code that writes a report page its per-request surroundings: browser flags, servlet URL,
 * session ID, the servlet request, string translation, the calculator for cell values, a
 * resolution and the report parameters.
 */
package com.fr.stable.web;

import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 应用环境.
 */
public interface Repository {

	/**
	 * 获得BrowserProvider.
	 */
	BrowserProvider getBrowser();

	/**
	 * 请求连接【用应用标号requestUUID为此输出对象掐掉一个编号，随后再调用其ServletUrl，就能以此为条件取得此对象】.
	 */
	String checkoutObject(Object object, String requestUUID);
	
	/**
	 * 页面build类型，是ElementCase还是sessionMap或是其他.
	 */
	String checkoutObject(Object object,String requestUUID,boolean controller);
	
	/**
	 * Servlet的路径.
	 */
	String getServletURL();
	
	/**
	 * SessionID.
	 */
	String getSessionID();
	
	/**
	 * getHttpServletRequest.
	 */
	HttpServletRequest getHttpServletReques();
	
	/**
	 * 国际化问题.
	 */
	String i18n(String libString);
	
	/**
	 * 该次报表执行的计算工具，单元格计算时，用该Calculator处理负责取值。
	 */
	public CalculatorProvider getCalculator();
	
	public int getResolution();
	
	/**
	 * A raw Map, so this interface fixes neither the key nor the value types.
	 */
	public Map getReportParameterMap();
}
