/*
 * Imports an uploaded Excel file into the fill-in report of a running submit process. The
 * processid parameter selects a WorkBookSession, whose ProgressTracker is passed to the steps
 * through their maps. The submit task found by the session id names the template, which is read
 * from "reportlets" and executed as a write workbook. The uploaded file is parsed, both workbooks
 * are stored on the session, and the Excel data is imported into the executed book with the
 * template's parameters. The reply is {"success":true}.
 */
package com.fr.web.core.action2;

import com.fr.base.FRContext;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.json.JSONObject;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTask;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;
import com.fr.write.web.excel.WebExcelUtils;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上传 Excel 并导入到填报报表.
 */
public class ExcelUploadAction extends ActionNoSessionCMD {

	@Override
	public String getCMD() {
		return "es_upload";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
        WorkBookSession session = ReportProcessManager.getTask(WebUtils.getHTTPRequestParameter(req, "processid"));
        ProgressTracker tracer = session.getHolder();
        // Progress is reported in two top-level stages. The second-level index marks template
        // execution as step 0 and the import as step 1.
        tracer.setLevel1Index(0);
        long id = session.getSessionId();
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(id);
        InputStream is = FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
        Map cachedSimpleWriteTemplateMap = new HashMap();
        // The tracker travels inside the map so that dealWithUploadExcel can report progress while
        // parsing the upload.
        cachedSimpleWriteTemplateMap.put(ProgressTracker.processTag,tracer);
        tracer.setLevel1Count(2);
        tracer.setLevel2Index(0);
        WorkBook workBook = new WorkBook();
        workBook.readStream(is);
        WriteWorkBook simpleWriteTemplate = (WriteWorkBook) workBook.execute(new HashMap(), ActorFactory.getActor("write"));
	    TemplateWorkBook tplivesBook = WebExcelUtils.dealWithUploadExcel(req, res, cachedSimpleWriteTemplateMap);
        // The session keeps both the executed write book and its source template for later
        // requests in the same process.
        session.setWorkBook(simpleWriteTemplate);
        session.setTemplateWorkBook(workBook);
        Map parameterMap = new HashMap();
        parameterMap = ReportWebUtils.dealWithReportParameters(workBook,
                parameterMap);
        parameterMap.put(ProgressTracker.processTag,tracer);
        tracer.setLevel2Index(1);
        // The parameter map holds the template's report parameters plus the tracker under
        // ProgressTracker.processTag.
        ExcelReportImporter.importExcel2Book(simpleWriteTemplate, workBook, tplivesBook,parameterMap,false);
        JSONObject jo = new JSONObject();
        jo.put("success",true);
        jo.write(writer);
        writer.flush();
        writer.close();

	}

}
