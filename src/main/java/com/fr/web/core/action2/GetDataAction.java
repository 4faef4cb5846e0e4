/*
 * Answers the getdata command with a field editor's data, encoded as JSON.
 */
package com.fr.web.core.action2;

import com.fr.base.BaseUtils;
import com.fr.form.ui.FieldEditor;
import com.fr.form.ui.Widget;
import com.fr.script.Calculator;
import com.fr.web.core.SessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得JSON数据getData
 */
public class GetDataAction extends WidgetDataAction {

	public String getCMD() {
		return "getdata";
	}
	
	/**
	 * The FieldEditor cast holds because WidgetDataAction calls this only after checking the
	 * widget's type. The data is built with a calculator tied to this session and request.
	 */
	@Override
	protected String buildResponseData(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionID, Widget fe)
			throws Exception {
        Calculator ca = sessionID.createSessionCalculator(req, res);
		return BaseUtils.jsonEncode(((FieldEditor) fe).createJSONData(sessionID, ca,req));
	}
}
