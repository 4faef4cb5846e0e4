/*
 * Pairs a display name with an integer code and exposes both through BaseChartNameInt.
 */
package com.fr.chart.base;

import com.fr.base.chart.BaseChartNameInt;
import com.fr.json.JSONObject;

/** 
 * 根据JS 国际化名称，实例化国际化内容
 */
public class ChartInternationnalNameContentBean implements BaseChartNameInt{
	
	private String internationalName;
	
	private int content;
	
	public ChartInternationnalNameContentBean(String internationalName,int content){
		this.internationalName = internationalName;
		this.content = content;
	}
	
	@Override
	public String getName(){
		return internationalName;
	}
	
	@Override
	public int getContent(){
		return content;
	}

	/**
	 * The code goes under "value" and the name under "text".
	 */
	@Override
	public JSONObject createJSON() throws Exception {
		JSONObject jo=new JSONObject();
		jo.put("value",content);
		jo.put("text", internationalName);
		return jo;
	}
	
}
