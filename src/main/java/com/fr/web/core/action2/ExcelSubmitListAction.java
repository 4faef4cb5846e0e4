/*
 * Handles es_show by writing every stored Excel submit task as a JSON array to the response,
 * skipping null entries, and then flushing and closing the writer.
 */
package com.fr.web.core.action2;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExcelSubmitListAction extends ActionNoSessionCMD{
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		List<ExcelSubmitTask> taskList= ExcelSubmitTaskDAO.getInstance().findAll();
		JSONArray jsonArray = new JSONArray();
		int size = taskList.size();
		for(int i = 0; i < size; i++) {
			ExcelSubmitTask task = taskList.get(i);
			// A null task leaves no slot in the array, so an empty or all-null list writes [].
			if(task != null) {
				jsonArray.put(task.createJSONObject());
			}
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		jsonArray.write(writer);
		writer.flush();
		writer.close();
		
		
	}
	@Override
	public String getCMD() {
		return "es_show";
	}

}
