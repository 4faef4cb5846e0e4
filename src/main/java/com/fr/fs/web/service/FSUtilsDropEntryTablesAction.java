/*
 * Answers "dropentrytables", one of the two actions in FSUtilService's table. It asks
 * ManagerControl to drop all entry tables and writes "success", or on failure logs the exception
 * and writes its message as the response body. The writer is flushed and closed in both cases.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.control.ManagerControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSUtilsDropEntryTablesAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		try {
			ManagerControl.getInstance().dropAllEntryTables();
			writer.write("success");
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			writer.write(e.getMessage());
		}
		writer.flush();
		writer.close();
	}

	@Override
	public String getCMD() {
		return "dropentrytables";
	}
}
