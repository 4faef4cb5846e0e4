/*
 * Reports which data access control is active as a JSON object. For the TableData control it also
 * reports whether the synchronization settings are complete. Unlike the other actions here, it
 * performs no privilege check.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetTableDataSyncStateAction extends ActionNoSessionCMD {

	public String getCMD() {
		return "getTableData_sync_state";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		JSONObject info = new JSONObject();
		int type = FSConfig.getInstance().getControl().getControlType();
		info.put("type", type);
		// 1: TableData控制
		if (type == 1) {
			TableDataDAOControl que = TableDataDAOControl.getInstance();
			boolean isReady = que.hasSetTableDataSync();
			// isReady is written as the string "true" or "false", not a JSON boolean, and it is
			// absent for any type other than 1.
			info.put("isReady", new Boolean(isReady).toString());
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.write(info.toString());
		writer.flush();
		writer.close();
	}

}
