/*
 * Imports an uploaded Excel file into the workbook shown in a report session and answers with a
 * short plain-text status. The upload is parsed first, and only a workbook that parses is merged
 * into the session's workbook, using the session's context book and execution parameters.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.file.CustomConfigManager;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.io.importer.WriteExcelImportException;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 导入excel的独立表格
 */
public class ExcelImportAction implements ActionCMD {

	public String getCMD() {
		return "imp_w_excel_data";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		TemplateWorkBook wb = null;
		// The writer is opened before parsing so that both an upload failure and the import
		// outcome are reported through it.
		PrintWriter pw = WebUtils.createPrintWriter(res);
		try {
			wb = WebExcelUtils.dealWithUploadExcel(req, res);
		} catch (WebExcelUtils.ExcelUploadException e) {
			// Upload errors send only the exception message, without the "Error: " prefix used for
			// import failures.
			pw.write(e.getMessage());
			pw.flush();
			pw.close();
			return;
		}

		try {
			// The value of isCheckWidget from the custom configuration is passed on as the
			// sheet-name check flag.
			boolean isCheckSheetName = CustomConfigManager.getInstance().isCheckWidget();
			ExcelReportImporter.importExcel2Book((WriteWorkBook) sessionIDInfor.getWorkBook2Show(), sessionIDInfor.getContextBook(), wb, sessionIDInfor.getParameterMap4Execute(), isCheckSheetName);
			pw.write("success");
		} catch (WriteExcelImportException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			pw.write("Error: " + e.getMessage());
			return;
		} catch (Exception e){
			FRContext.getLogger().error(e.getMessage(), e);
			pw.write("wrong");
			return;
		} finally {
			// Runs on every outcome of the import, including the returns in the catch blocks, so
			// the writer is always flushed and closed.
			pw.flush();
			pw.close();
		}

	}
}
