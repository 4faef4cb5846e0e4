/*
 * Sends the list of all departments from the privilege provider, shaped either as check-box data
 * or as plain combo-box data. It needs no session, only a user that passes the ProcessUtils
 * validity check.
 */
package com.fr.web.core.action2;

import com.fr.form.data.FilterComboBoxData;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得所有的部门
 */
public class GetAllDepartAction extends ActionNoSessionCMD {
		
	
	/**
	 * 执行行为
	 * @param req         请求
	 * @param res         响应
	 * @throws Exception  发生IO异常或其它异常时抛出
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
	throws Exception{
		// A user id judged invalid ends the request with nothing written to the response.
		if(ProcessUtils.invalidUser(ProcessUtils.getCurrentUserId(req))){
			return;
		}
		// Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
		// different value picks the combo-box form.
		final boolean isCheckBox = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req,"isCheckBox")).booleanValue();
		
		if(isCheckBox){
			new FilterComboCheckData(){
		
				protected JSONArray getJSONData() {
					return ProcessUtils.getPrivilegeProvider().getAllDepart();
				}
			}.process(req, res); 
		}else{
			new FilterComboBoxData(){
				protected JSONArray getJSONData() {
					return ProcessUtils.getPrivilegeProvider().getAllDepart();
				}
			}.process(req, res); 
		}		
	}
	
	
	/**
	 * 返回cmd值
	 * @return cmd值
	 */
	public String getCMD() {
		return "get_all_depart";
	}

}
