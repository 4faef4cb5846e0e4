/*
 * Serves get_contacts_name by handing the request to a FilterComboCheckData whose data source is
 * the full list of mail users from the configured email manager.
 */
package com.fr.web.core.action2;

import com.fr.base.ConfigManager;
import com.fr.form.data.FilterComboCheckData;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取邮箱用户名字列表
 * 
 *
 */
public class ContactsNameAction implements ActionCMD {
	/**
	 * 处理CMD
	 *
	 * @return CMD
	 */
	@Override
	public String getCMD() {
		return "get_contacts_name";
	}

	/**
	 * 执行Action
	 *
	 * @param req       请求
	 * @param res       响应
	 * @param sessionID sessionID
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		new FilterComboCheckData() {
			@Override
			protected JSONArray getJSONData() {
				try {
					return ConfigManager.getInstance().getEmailManager().getAllMailUsers();
				} catch(Exception ex) {
					// Any failure while reading the mail users is turned into an empty array, so
					// process still gets data to filter.
					return new JSONArray();
				}
			}
		}.process(req, res);
	}
}
