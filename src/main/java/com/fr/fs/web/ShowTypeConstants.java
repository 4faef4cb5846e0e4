/*
 * Integer codes for display modes: write, page and view.
 */
package com.fr.fs.web;

public interface ShowTypeConstants {
	
	//报表展现形式
	public static final int WRITE = 0;
	public static final int PAGE = 1;
	
	//数据模板形式
	public static final int VIEW = 2;
	
}
