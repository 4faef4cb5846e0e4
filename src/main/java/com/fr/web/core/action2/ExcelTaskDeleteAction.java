/*
 * Deletes submitted Excel tasks listed in the ids parameter, a bracketed comma list such as [3,7].
 * It answers with a JSON object that holds either success or an error message.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelTaskDeleteAction extends ActionNoSessionCMD {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String idsStr = WebUtils.getHTTPRequestParameter(req, "ids");
		JSONObject json = new JSONObject();
		PrintWriter out = WebUtils.createPrintWriter(res);
		// Length two or less covers null, empty and "[]". Otherwise the first and last characters
		// are cut off, so "[3,7]" becomes "3,7".
		if(idsStr == null || idsStr.trim().length() <= 2) {
			json.put("error", "ids is null");
		} else {
			idsStr = idsStr.substring(1, idsStr.length() -1);
			String[] ids = idsStr.split(",");
			if(ids.length <= 0) {
				json.put("error", "ids is null");
			} else {
				try {
					boolean flag = true;
					// Deletion stops at the first failed id, and ids deleted before it stay
					// deleted. An entry such as " 7" with a space makes parseLong throw, and the
					// exception message becomes the error.
					for(int i = 0; i < ids.length; i++) {
						long id = Long.parseLong(ids[i]);
						flag = ExcelSubmitTaskDAO.getInstance().deleteByID(id);
						if(!flag) {
							break;
						}
					}

					if(!flag) {
						json.put("error", "Do delete task failed!");
					} else {
						json.put("success", true);
					}
				} catch(Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					json.put("error", e.getMessage());
				}
			}
		}
		json.write(out);
		out.flush();
		out.close();
	}

	@Override
	public String getCMD() {
		return "es_del";
	}

}
