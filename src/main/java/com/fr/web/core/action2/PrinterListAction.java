/*
 * Lists the system printers as a JSON array. Each entry uses the printer name as both its text and
 * its value, the shape a selection control expects.
 */
package com.fr.web.core.action2;

import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 返回系统打印机列表
 */
public class PrinterListAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String[] printerNameArray = GeneralUtils.getSystemPrinterNameArray();
		JSONArray jsonArray = new JSONArray();
		// An empty printer array produces "[]". Names keep the order in which GeneralUtils returns
		// them.
		for (int i = 0, len = printerNameArray.length; i < len; i++) {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("text", printerNameArray[i]);
			jsonObject.put("value", printerNameArray[i]);
			jsonArray.put(jsonObject);
		}
		PrintWriter out = WebUtils.createPrintWriter(res);
		out.print(jsonArray.toString());
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "sc_get_printer";
	}

}
